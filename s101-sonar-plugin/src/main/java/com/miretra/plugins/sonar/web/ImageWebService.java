/*
 * Exposes a Rails web service under the id "image", answered by the Ruby template returned from
 * getTemplatePath.
 */
package com.miretra.plugins.sonar.web;

import org.sonar.api.web.AbstractRubyTemplate;
import org.sonar.api.web.RubyRailsWebservice;

public class ImageWebService extends AbstractRubyTemplate implements RubyRailsWebservice {

    protected String getTemplatePath() {
        return "/s101/ImageController.rb";
    }

    public String getId() {
        return "image";
    }
}
