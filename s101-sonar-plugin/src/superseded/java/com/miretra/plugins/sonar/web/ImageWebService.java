/*
 * Exposes a Sonar Ruby on Rails web service under the id "imagegen", served by the Ruby controller
 * template at the returned path.
 */
package com.miretra.plugins.sonar.web;

import org.sonar.api.web.AbstractRubyTemplate;
import org.sonar.api.web.RubyRailsWebservice;

public class ImageWebService extends AbstractRubyTemplate implements RubyRailsWebservice {

	@Override
	protected String getTemplatePath() {
		return "/s101/ImagegenController.rb";
	}

	public String getId() {
		return "imagegen";
	}

}
