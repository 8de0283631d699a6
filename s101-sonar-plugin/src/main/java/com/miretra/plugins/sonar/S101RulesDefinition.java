/*
 * Registers a Java rule repository holding one architecture-violation rule, with a remediation
 * cost and an integer parameter.
 */
package com.miretra.plugins.sonar;

import org.sonar.api.server.rule.RuleParamType;
import org.sonar.api.server.rule.RulesDefinition;

public class S101RulesDefinition implements RulesDefinition {

    public static String REPOSITORY_KEY = "structure101_rarchitecture";

    public void define(Context context) {
        NewRepository repository = context.createRepository(REPOSITORY_KEY, "java").setName("Structure101 Architecture");

        // Add the new rule
        NewRule rule = repository.createRule(S101PluginBase.ARCH_VIOLATION_RULE_KEY)
                .setName("Architecture Violation").setHtmlDescription("Architecture Violation from Structure101");

        // The linear-with-offset cost takes 1h per unit of effort plus a fixed 10min, so a rule
        // hit with effort 3 costs 3h10min.
        rule.setDebtSubCharacteristic("INTEGRATION_TESTABILITY").setDebtRemediationFunction(
                rule.debtRemediationFunctions().linearWithOffset("1h", "10min")
        );

        // The integer parameter defaults to 0.
        rule.createParam("acceptArchViolation").setDefaultValue("0").setType(RuleParamType.INTEGER).setDescription("Accept architecture violation on this line");
        // done() comes after the rule and its parameter are fully configured.
        repository.done();
    }

}
