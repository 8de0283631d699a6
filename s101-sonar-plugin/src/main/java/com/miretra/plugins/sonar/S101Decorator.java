/*
 * A SonarQube batch decorator that runs only when the project is the root and logs, at debug
 * level, the long name of each directory or file resource it visits, recording no measures.
 */
package com.miretra.plugins.sonar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonar.api.batch.Decorator;
import org.sonar.api.batch.DecoratorContext;
import org.sonar.api.resources.Project;
import org.sonar.api.resources.Resource;
import org.sonar.api.resources.Scopes;

public class S101Decorator implements Decorator{

	private Logger logger = null;

	@SuppressWarnings("unused")
	public S101Decorator() {
		logger = LoggerFactory.getLogger(this.getClass());

	}

	public boolean shouldExecuteOnProject(Project project) {
		// Non-root projects return false here, so decorate is never invoked for them.
		return project.isRoot();
	}

	public void decorate(Resource resource, DecoratorContext dc) {
		
		// Directories and files take the same logging path, and resources of any other scope are
		// ignored.
		if(Scopes.isDirectory(resource))
			logger.debug(resource.getLongName());
		
		if(Scopes.isFile(resource))
			logger.debug(resource.getLongName());
	}
}
