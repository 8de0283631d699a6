package com.miretra.plugins.maven.goals;

import com.miretra.assemblies.seaview.headless.S101Headless;
import com.miretra.assemblies.seaview.headless.S101HeadlessException;
import com.miretra.assemblies.seaview.headless.S101HeadlessRuntimeException;
import com.miretra.plugins.maven.S101Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * Base class of the Structure101 goals.
 */
public abstract class S101MavenPlugin extends AbstractMojo {

	/**
	 * Output Directory path for the intermediate file.
	 * 
	 * @parameter expression="${project.build.directory}"
	 * @required
	 */
	private String output_dir;

	
	/**
	 * Output Directory path for the intermediate file.
	 * Used to verify bytecode is available before running Structure101.
	 * 
	 * @parameter expression="${project.build.outputDirectory}"
	 * @readonly
	 */
	private String outputdir;
    
    /**
     * Local project file path or http URL
     * @parameter expression="${localProject}"
     */
    protected String localProject;
    
    /**
     * ClassPath passed to s101 when there is only no localProject
     * @parameter expression="${classpath}"
     */
    protected String classpath;
    
    /**
     * @parameter expression="${repository}"
     */
    protected String repository;
	
	/**
	 * Project Identifier
	 * @parameter expression="${project}"
	 */
	protected String project;
	
	/**
	 * Flag on weather to fail maven build or not
	 * 
	 * @parameter expression="${fail-build-on-violation}" default-value="true"
	 */
	private boolean failBuildOnViolation;
	
	/**
	 * Flag to include or exclude injected dependencies in the analysis.
	 * 
	 * @parameter expression="${include-injected-dependency}" default-value="false"
	 */
	private boolean includeInjectedDependency;

	/**
	 * 
	 * @parameter expression="${break.on.error}" default-value="true"
	 */
	protected boolean breakOnError;
	
	/**
	 * 
	 * @parameter expression="${structure101.licensedirectory}"
	 */
	protected String licensedirectory;

	/**
	 * Flag to add the test output directory to the classpath.
	 * 
	 * @parameter expression="${include-test-classes}" default-value="false"
	 */
	protected boolean includeTestClasses;
	
	/**
	 *Flag to show the debug information. 
	 * @parameter expression="${verbose}" default-value="false"
	 */
	protected boolean verbose;
	
	/**
	 * @parameter expression="${project.build.testOutputDirectory}"
	 * @readonly
	 */
	private String testOutPutDirectory;

	protected S101Configuration headwayConfig;
	
	protected S101Headless s101Headless;
	
	/**
	 * Flag that determines whether the Structure101 plugin is run.
	 * If set to true Structure101 will be skipped.
	 *
	 * @parameter expression="${structure101.skip}" default-value="false"
	 */
	private boolean structure101Skip;
	
	/**
	 * Checks if Local project or classpath is configured in pom.xml 
	 * and creates the headless configuration.
	 * @throws MojoExecutionException
	 */
	protected final void checkConfiguration() throws MojoExecutionException {
		// A skipped run still gets an empty configuration for the goal to add its operation to;
		// operate then logs the skip and runs nothing.
		if (structure101Skip) {
			try {
				headwayConfig = new S101Configuration(this.output_dir);
			} catch (IOException ex) {
				throw new MojoExecutionException("Failed to run s101 plugin");
			}
			return;
		}
		if (this.localProject == null) {
			getLog().debug("Local project parameter is not set.");
			getLog().debug("Checking for classpath configuration.");
			// With neither parameter set, the build output directory becomes the classpath.
			if (this.classpath == null) {
				getLog().debug("Classpath configuration not found.");
				getLog().debug("Using Default : " + this.outputdir);
				this.classpath = this.outputdir;
			}
			getLog().info("Classpath configuration found : " + this.classpath);
		} else {
			getLog().info("Local Project Parameter : " + this.localProject);
			// Any value starting with "http" is treated as a URL and downloaded; other values are
			// used as a file path unchanged.
			if (this.localProject.startsWith("http")) {
				// download the remote local project into the output directory
				FileOutputStream os = null;
				InputStream in = null;
				URL url = null;
				try {
					URI uri = new URI(this.localProject);
					url = uri.toURL();
					in = url.openStream();
					// The download always goes to "localProject" in the build output directory,
					// replacing an earlier copy.
					File f = new File(this.outputdir, "localProject");
					f.deleteOnExit();
					if (f.exists()) {
						f.delete();
					}

					os = new FileOutputStream(f);
					byte[] b = new byte[1024];
					int len;
					while ((len = in.read(b)) != -1) {
						os.write(b, 0, len);
					}
					// Only after a complete download does localProject point at the local copy.
					this.localProject = f.getAbsolutePath();
				} catch (Exception ex) {
					getLog().error("Unable to access the url\n" + url, ex);
					// On failure localProject keeps the URL and classpath falls back to the output
					// directory, so both may be set below.
					this.classpath = this.outputdir;
					getLog().debug("Setting default classpath = " + this.classpath);
				} finally {
					// If opening the URL or the file failed, one stream is null and the close call
					// throws; that is logged at debug level only.
					try {
						in.close();
						os.close();
					} catch (Exception ex) {
						getLog().debug("Unable to close the streams ", ex);
					}
				}
			}
		}
        
		// test classes are only added when a classpath is in use
		if (this.localProject == null || this.classpath != null) {
			if (this.includeTestClasses) {
	            if(this.testOutPutDirectory != null)  {
	                // File.pathSeparator joins the two entries, so with classpath "target/classes" and
	                // test dir "target/test-classes" the result is
	                // "target/classes:target/test-classes" on Unix.
	                this.classpath = this.classpath + File.pathSeparator + this.testOutPutDirectory;
	            }
			}
		}
		try {
		// The configuration file is created in output_dir, not in the build output directory that
		// operate checks for bytecode.
		headwayConfig = new S101Configuration(this.output_dir);
		headwayConfig.addLocalProjectArgument(this.localProject, this.classpath, this.includeInjectedDependency);
		if (this.project != null) {
			headwayConfig.addArgument("project", this.project);
		}
		if (this.repository != null) {
			headwayConfig.addArgument("repository", this.repository);
		}if (this.output_dir!= null) {
			headwayConfig.addArgument("output-dir", this.output_dir);
		}
		
		getLog().info("S101 Plugin Configured Successfully");
		}catch(IOException ex) {
			getLog().debug("Cannot configure s101 plugin");
			getLog().debug("Failed to Run s101 plugin");
			throw new MojoExecutionException("Failed to run s101 plugin");
		}
		
	}
	
	protected void operate() throws MojoExecutionException, MojoFailureException { 

		if (this.structure101Skip) {
			this.getLog().info("Skipped Structure101 analysis!");
			return;
		}
    	// Nothing runs when there is no local project and no classpath entry holds files.
    	if(isBytecodeAvailable()) {
			List<String> arglist = new ArrayList<String>();
			// getConfig writes and closes the configuration, so this must come after every
			// operation has been added.
			arglist.add(this.headwayConfig.getConfig().getAbsolutePath());
			if (this.licensedirectory != null) {
				arglist.add("-licensedirectory=" + this.licensedirectory);
			}
			String[] args = arglist.toArray(new String[0]);
			try {			
				S101Headless.headlessRunner(args);

			} catch (Exception ex) {
				// catch exceptions map to failure build.
				if (ex instanceof S101HeadlessRuntimeException || ex instanceof S101HeadlessException || ex instanceof IllegalStateException ) {
					if(this.failBuildOnViolation) {
						throw new MojoFailureException(ex.getMessage());
					}
				} else if (this.breakOnError) {
					// break on all other errors if breakOnError is true
					throw new MojoExecutionException("Error Occured while executing plugin\n" + ex.getMessage());
				}
				
				// if not breakonerror then log the failure and continue
				this.getLog().warn("S101 exeption: " + ex.getMessage());	
				this.getLog().warn("Run with breakOnError=true for full stacktrace.");
				this.getLog().warn("S101 plugin didnot run successfully.\n");
				this.getLog().warn("---------- Structure101 plugin Failed ------------------------");
			}
		} else {
			this.getLog().debug("No bytecode to analyse");
		}
	}
    
	/**
	 * @return true if a local project is set or a classpath directory contains files
	 */
	private boolean isBytecodeAvailable() {
		// A local project is assumed to have content without checking.
		if (null != this.localProject) {
			return true;
		}

		if (null == this.classpath) {
			return false;
		}
		// The classpath is split on the platform path separator, for example ":" on Unix.
		String[] entries = this.classpath.split(File.pathSeparator);
		for (String entry : entries) {

			File f = new File(entry);
			if (f.isDirectory() && f.exists()) {

				// A non-empty directory is enough; plain files in the classpath are never counted.
				if (f.list().length > 0) {
					return true;
				}
			}

		}
		return false;
	}
}
