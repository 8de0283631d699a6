/*
 * Declares a Ruby widget for resource pages that is limited to the "user" role, rendered from the
 * s101 dashboard template under the id and title returned below.
 */
package com.miretra.plugins.sonar;

import org.sonar.api.web.AbstractRubyTemplate;
import org.sonar.api.web.NavigationSection;
import org.sonar.api.web.RubyRailsWidget;
import org.sonar.api.web.UserRole;

@NavigationSection("resource")
@UserRole("user")
public class S101DashboardWidget extends AbstractRubyTemplate implements RubyRailsWidget {

    @Override
    public String getId() {
        return "s101dashboardkeyg";
    }

    @Override
    public String getTitle() {
        return "Structure101 Gen...";
    }

    @Override
    protected String getTemplatePath() {
        return "/s101/s101_dashboard_widget.html.erb";
    }
}
