package com.miretra.plugins.maven.goals.posttest;

import com.miretra.plugins.maven.Operation;
import com.miretra.plugins.maven.goals.S101MavenPlugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/** the "post-test-check-measures " goal.
* 
 * @goal post-test-check-measures  
 * @phase test
 */
public class S101CheckKeyMeasures  extends S101MavenPlugin {

	/**
	 * 
	 * The name of the file to which to dump tags for post-scan analysis.
	 * Relative to the application log URL. The file name must always have a
	 * suffix of .xml. Note this parameter is case insensitive. Optional, if not
	 * given, no tag file will be created.
	 * 
	 * @parameter expression="${key-measures-outputfile}"
	 */
	private String checkKeyMeasuresOutputfile;

	 /**
    * The name of the baseline file to use for Structure101's change analysis on key measure report. \ Relative to the application log URL. The filename must always have a suffix of .xml. Note this parameter is case insensitive. Only used when given additionally to onlyNew. Optional, if not given, all violations are reported.
                * @parameter expression="${key-measures-baselinefile}"
                */
	
	private String baseline;
	/**
    * Fail build on total problem dependencies? Defaults to false.
    * @parameter expression="${fail-on-total-problem-dependencies}" default-value="false"
    */
	private boolean failontotalproblemdependencies;

	/**
    * Fail build on spec violations ? Defaults to false.
    * @parameter expression="${fail-on-spec-item-violations}" default-value="false"
    */
	
	private boolean failonspecitemviolations;
	/**
    * Fail build on spec violation dependencies? Defaults to false.
    * @parameter expression="${fail-on-spec-violation-dependencies}" default-value="false"
    */

	private boolean failonspecviolationdependencies;
	/**
    * Fail build on feedback dependencies? Defaults to false.
    * @parameter expression="${fail-on-feedback-dependencies}" default-value="false"
    */
	
	private boolean failonfeedbackdependencies;
	/**
    * Fail build on architecture violations ? Defaults to false.
    * @parameter expression="${fail-on-architecture-violations}" default-value="false"
    */


	private boolean failonarchitectureviolations;
	/**
    * Fail build on biggest class tangle? Defaults to false.
   * @parameter expression="${fail-on-biggest-class-tangle}" default-value="false"
    */
	
	private boolean failonbiggestclasstangle; 
	/**
    * Fail build on fat method? Defaults to false.
    * @parameter expression="${fail-on-fat-method}" default-value="false"
    */
	
	private boolean failonfatmethod; 
	/**
    * Fail build on fat class? Defaults to false.
    * @parameter expression="${fail-on-fat-class}" default-value="false"
    */
	
	private boolean failonfatclass; 
	/**
    * Fail build on fat package? Defaults to false.
    * @parameter expression="${fail-on-fat-package}" default-value="false"
    */


	private boolean failonfatpackage; 
	
	/**
    * Fail build on tangled package? Defaults to false.
    * @parameter expression="${fail-on-tangled-package}" default-value="false"
    */
	
	private boolean failontangledpackage; 
	/**
	 * 
	 * 
	 * @parameter expression="${identifier-on-violation}"
	 */
	private String identifieronviolation;

	public void execute() throws MojoExecutionException, MojoFailureException {
		// checkConfiguration creates headwayConfig; calling addOperation before it would throw.
		super.checkConfiguration();

		Operation o = headwayConfig.addOperation("check-key-measures");
		if (this.checkKeyMeasuresOutputfile != null) {
			o.addArgument("output-file", this.checkKeyMeasuresOutputfile);
		}
		
		if (this.baseline != null) {
			o.addArgument("baseline", this.baseline);
		}
		
		// The identifier is passed through unchanged when set.
		if (this.identifieronviolation != null) {
			o.addArgument("identifier-on-violation", this.identifieronviolation);
		}
		
		// Each fail-on flag below is only written when true, so a false value always leaves the
		// headless default in place.
		if (this.failontotalproblemdependencies) {
			o.addArgument("fail-on-total-problem-dependencies", Boolean.toString(this.failontotalproblemdependencies));
		}
		
		if (this.failonspecitemviolations) {
			o.addArgument("fail-on-spec-item-violations", Boolean.toString(this.failonspecitemviolations));
		}
		
		if (this.failonspecviolationdependencies) {
			o.addArgument("fail-on-spec-violation-dependencies", Boolean.toString(this.failonspecviolationdependencies));
		}
		
		if (this.failonfeedbackdependencies) {
			o.addArgument("fail-on-feedback-dependencies", Boolean.toString(this.failonfeedbackdependencies));
		}
		
		if (this.failonarchitectureviolations) {
			o.addArgument("fail-on-architecture-violations", Boolean.toString(this.failonarchitectureviolations));
		}
		
		if (this.failonbiggestclasstangle) {
			o.addArgument("fail-on-biggest-class-tangle", Boolean.toString(this.failonbiggestclasstangle));
		}
		
		if (this.failonfatmethod) {
			o.addArgument("fail-on-fat-method", Boolean.toString(this.failonfatmethod));
		}
		
		if (this.failonfatclass) {
			o.addArgument("fail-on-fat-class", Boolean.toString(this.failonfatclass));
		}
		
		if (this.failonfatpackage) {
			o.addArgument("fail-on-fat-package", Boolean.toString(this.failonfatpackage));
		}
		
		if (this.failontangledpackage) {
			o.addArgument("fail-on-tangled-package", Boolean.toString(this.failontangledpackage));
		}
		
		// operate writes and runs the configuration, so no arguments can be added after this call.
		super.operate();
	}

}
