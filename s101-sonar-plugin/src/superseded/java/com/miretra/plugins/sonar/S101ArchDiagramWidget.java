/*
 * Declares a Ruby widget for resource pages, rendered from the s101 architecture template and
 * identified by the id and title returned below.
 */
package com.miretra.plugins.sonar;

import org.sonar.api.web.AbstractRubyTemplate;
import org.sonar.api.web.NavigationSection;
import org.sonar.api.web.RubyRailsWidget;

@NavigationSection("resource")
public class S101ArchDiagramWidget extends AbstractRubyTemplate implements RubyRailsWidget {

    @Override
    protected String getTemplatePath() {
    	return "/s101/s101_architecture_widget.erb";
    }

    @Override
    public String getId() {
        return "s101_arch_diag_widget_gen";
    }

    @Override
    public String getTitle() {
        return "Structure101 Gen Architecture Diagrams";
    }
}
