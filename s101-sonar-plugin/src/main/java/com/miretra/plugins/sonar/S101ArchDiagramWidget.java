/*
 * Declares a Sonar widget for the resource section under the key s101_arch_diag_widget, whose
 * content is rendered from the architecture Ruby template.
 */
package com.miretra.plugins.sonar;

import org.sonar.api.web.AbstractRubyTemplate;
import org.sonar.api.web.NavigationSection;
import org.sonar.api.web.RubyRailsWidget;

@NavigationSection("resource")
public class S101ArchDiagramWidget extends AbstractRubyTemplate implements RubyRailsWidget{
	
	protected String getTemplatePath() {
		return "/s101/s101_architecture_widget.erb";
	}

	@Override
	public String getId() {
		return "s101_arch_diag_widget";
	}

	@Override
	public String getTitle() {
		return "Structure101 Architecture Diagrams";
	}

}
