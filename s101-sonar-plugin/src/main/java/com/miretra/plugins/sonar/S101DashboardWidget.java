/*
 * Declares the main Structure101 widget for the resource section, limited to the user role, with
 * its key and title from S101PluginBase constants and its markup from the dashboard template.
 */
package com.miretra.plugins.sonar;

import org.sonar.api.web.AbstractRubyTemplate;
import org.sonar.api.web.NavigationSection;
import org.sonar.api.web.RubyRailsWidget;
import org.sonar.api.web.UserRole;

@NavigationSection("resource")
@UserRole("user")
public class S101DashboardWidget extends AbstractRubyTemplate implements RubyRailsWidget{
		
	public String getId(){
		return S101PluginBase.S101_DASHBORD_KEY;
	}
	
	public String getTitle() {
		return S101PluginBase.NAME;
	}
	
	@Override
	protected String getTemplatePath() {
		return "/s101/s101_dashboard_widget.html.erb";
	}
}
