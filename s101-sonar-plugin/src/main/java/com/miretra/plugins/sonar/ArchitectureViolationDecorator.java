/*
 * Rolls up the architecture-violation counts of a project's children into the project itself, once
 * for the plain count and once for the weighted count. Under the Sonar decorator contract,
 * shouldExecuteOnProject gates the run. decorate then sums only at project scope, reading and
 * writing the same S101Metrics keys.
 */
package com.miretra.plugins.sonar;

import java.io.Serializable;
import java.util.Collection;

import org.sonar.api.batch.Decorator;
import org.sonar.api.batch.DecoratorContext;
import org.sonar.api.measures.Measure;
import org.sonar.api.resources.Project;
import org.sonar.api.resources.Resource;
import org.sonar.api.resources.Scopes;

public class ArchitectureViolationDecorator implements Decorator {

	public boolean shouldExecuteOnProject(Project project) 
	{
		// Only root projects that have modules aggregate their children's violations.
		return project.isRoot() && project.getModules() != null && project.getModules().size() > 0;
	}

	public void decorate(Resource resource, DecoratorContext dc) 
	{
		if (Scopes.isProject(resource))
		{
			Collection<Measure> childrenMeasures = dc.getChildrenMeasures(S101Metrics.ARCH_VIOLATIONS);
			double totalViolations = 0;
			// Each child value is read as an int and added to a double, so children holding 3 and
			// 4 save 7.0, and an empty collection saves 0.
			for (Measure<Serializable> m : childrenMeasures) 
			{
				totalViolations += m.getIntValue();
			}
			try
			{
				dc.saveMeasure(S101Metrics.ARCH_VIOLATIONS, totalViolations);
			}
			catch (Exception e)
			{
				// failures to save the aggregated measure are ignored
			}
			
			childrenMeasures = dc.getChildrenMeasures(S101Metrics.ARCH_VIOLATIONS_WEIGHTED);
			double totalWeightedViolations = 0;
			for (Measure<Serializable> m : childrenMeasures) 
			{
				totalWeightedViolations += m.getIntValue();
			}
			try
			{
				dc.saveMeasure(S101Metrics.ARCH_VIOLATIONS_WEIGHTED, totalWeightedViolations);
			}
			catch (Exception e)
			{
				// failures to save the aggregated measure are ignored
			}
		}    
	}

}
