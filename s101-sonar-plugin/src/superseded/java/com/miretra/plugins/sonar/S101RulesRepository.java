/*
 * Supplies one Java rule, Architecture Violation, for the repository registered as structure101.
 */
package com.miretra.plugins.sonar;

import java.util.ArrayList;
import java.util.List;

import org.sonar.api.rules.Rule;
import org.sonar.api.rules.RuleRepository;

public class S101RulesRepository extends RuleRepository {

	private List<Rule> s101rulelist = new ArrayList<Rule>();
	public static final String RULE_REPOSITORY_KEY  = "s101.rulerepository.key";

	public S101RulesRepository(){
		super("structure101", "java");
	}
	
	@Override
	public List<Rule> createRules() {
				
		// Both the rule key and the config key are ARCH_VIOLATION_RULE_KEY, and the rule's
		// repository key is s101.rulerepository.key, not the structure101 key passed to super.
		Rule rule = Rule.create(RULE_REPOSITORY_KEY, S101PluginBase.ARCH_VIOLATION_RULE_KEY, "Architecture Violation");
		rule.setConfigKey(S101PluginBase.ARCH_VIOLATION_RULE_KEY);
		s101rulelist.add(rule);
		
		return s101rulelist;
	}

}
