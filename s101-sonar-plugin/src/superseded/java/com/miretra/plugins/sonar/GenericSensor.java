/*
 * Runs the Structure101 collector on the repository and project named in the settings, and saves
 * Sonar measures taken from its report. The collector's JDOM output is written out as XML text and
 * then unmarshalled with JAXB into a DataReader, and each block of measures is read from that
 * object. Every block after the slice loop has its own try, so a failure there skips only that
 * block, while any other exception ends the analysis at the outer catch. When violations exist,
 * the sensor sets GenericArchitectureViolationBuildBreaker's static flag for the breaker to read
 * later. main runs the same collect-and-unmarshal path from command-line arguments, without a
 * SensorContext.
 */
package com.miretra.plugins.sonar;

import com.miretra.assemblies.seaview.any.AnyLanguagePack;
import com.miretra.plugins.sonar.data.DataReader;
import com.miretra.plugins.sonar.data.Diagram;
import com.miretra.plugins.sonar.data.ObjectFactory;
import com.miretra.plugins.sonar.data.Set;
import com.miretra.plugins.sonar.data.Slice;
import com.miretra.plugins.sonar.data.ViolatedRule;
import com.miretra.plugins.sonar.diagrams.ImageEncoder;
import com.miretra.plugins.sonar.diagrams.ImageJoiner;

import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonar.api.batch.Sensor;
import org.sonar.api.batch.SensorContext;
import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.batch.rule.ActiveRules;
import org.sonar.api.component.ResourcePerspectives;
import org.sonar.api.config.Settings;
import org.sonar.api.measures.Measure;
import org.sonar.api.resources.Project;
import org.xml.sax.InputSource;

public class GenericSensor implements Sensor {

	private final FileSystem filesystem;

	private final ActiveRules ruleFinder;

	private final ResourcePerspectives perspectives;

	private Logger logger;

	private final Settings settings;

	/**
	 * Sonar supplies these dependencies when it creates the sensor.
	 */
	public GenericSensor(ResourcePerspectives perspectives, ActiveRules ruleFinder,
			FileSystem filesystem, Settings s) {
		this.filesystem = filesystem;
		this.ruleFinder = ruleFinder;
		this.perspectives = perspectives;
		this.logger = LoggerFactory.getLogger(getClass());
		this.settings = s;

	}

	@Override
	public boolean shouldExecuteOnProject(Project project) {

		// Only the value "true", with case ignored, disables the sensor. A missing value or any
		// other text leaves it enabled.
		String disabled = settings
				.getString(GenericPluginBase.STRUCTURE101_DISABLE);

		if (disabled != null && disabled.equalsIgnoreCase("true")) {
			return false;
		}

		// Both the repository and the project name have to be set, because analyse builds the
		// collector arguments from them.
		if (settings.getString(GenericPluginBase.STRUCTURE101_REPOSITORY_PROPERTY) != null &&
				settings.getString(GenericPluginBase.PROJECT_NAME) != null) {
			return true;
		}

		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void analyse(Project proj, SensorContext sensorContext) {
		try {
			
			                                                             						
			// This produces two arguments, "-repository=<repository>" and "-depot=<project name>".
			String[] arg = {                                                                                                                    
				"-repository="
				+ settings.getString(GenericPluginBase.STRUCTURE101_REPOSITORY_PROPERTY),
				"-depot="
				+ settings.getString(GenericPluginBase.PROJECT_NAME) };
						
			
			logger.info("Repo: "+settings.getString(GenericPluginBase.STRUCTURE101_REPOSITORY_PROPERTY)+"Project "+settings.getString(GenericPluginBase.PROJECT_NAME));
			
			com.miretra.assemblies.seaview.S101Collector collector = new com.miretra.assemblies.seaview.S101Collector(
					new AnyLanguagePack(), arg);

			// Saved before collectData runs, so the project name is recorded even if collection
			// throws afterwards.
			Measure project_name = new Measure(GenericMetrics.GENERIC_PROJECT_NAME, settings.getString(GenericPluginBase.PROJECT_NAME));
			sensorContext.saveMeasure(project_name);
	    	
		    // read structure101 metric report
			/*
			 * Constructs the JAXBContext instance, containing the class
			 * ObjectFactory.class
			 */
			org.jdom.Element data = collector.collectData();

			// The JDOM tree is written out as XML text so that the JAXB unmarshaller can read it
			// back through an InputSource.
			org.jdom.output.XMLOutputter xmlout = new org.jdom.output.XMLOutputter();
			java.io.StringWriter out = new java.io.StringWriter();

			xmlout.output(data, out);

			java.io.StringReader reader = new java.io.StringReader(
					out.toString());
			JAXBContext jaxbContext = JAXBContext
					.newInstance(ObjectFactory.class);

			// Create the Unmarshaller object from the jaxbContext
			// factory. This object can marshall XMl data into
			// Java objects.
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

			// Unmarshall the XML report
			JAXBElement<DataReader> um = (JAXBElement<DataReader>) unmarshaller
					.unmarshal(new InputSource(reader));
			
			DataReader dr = um.getValue();
			
																					
			// /////   fat and Tangle

			List<Slice> slices = dr.getHiview().getXsConfig().getXsSummary().getSummary().getSlice();
			// Only "tangle" slices scoped to design and "fat" slices scoped to container or module
			// are saved; other slices are ignored.
			for (Slice slice : slices) {

				// This loop has no try of its own, so a slice with a null metric or scope throws
				// to the outer catch and every later block is skipped.
				if (slice.getMetric().equalsIgnoreCase("tangle") && slice.getScope().equalsIgnoreCase("design")) {
					sensorContext.saveMeasure(GenericMetrics.TANGLE_DESIGN, slice.getCumulativeXs());
				} else if (slice.getMetric().equalsIgnoreCase("fat")) {

					if (slice.getScope().equalsIgnoreCase("container")) {
						sensorContext.saveMeasure(GenericMetrics.FAT_CONTAINER, slice.getCumulativeXs());
					} else if (slice.getScope().equalsIgnoreCase("module")) {
						sensorContext.saveMeasure(GenericMetrics.FAT_MODULE, slice.getCumulativeXs());
					}
				}
			}

			// //// XS			
			try {
				// If any getter returns null, the exception is swallowed here and only XS_PERCENT
				// goes unsaved.
				Double d = dr.getHiview().getXsConfig().getXsSummary().getSummary().getAverageXs()*100;
				sensorContext.saveMeasure(GenericMetrics.XS_PERCENT, d);
			} catch (Exception d) {
			}

			
			// /// Arch violations 			
			try {
				sensorContext.saveMeasure(GenericMetrics.ARCH_VIOLATIONS, 
						new Double(dr.getArchitecture().getViolations()
								.getTotal().intValue()));
				
				// The flag is only ever set to true here, never cleared.
				if(dr.getArchitecture().getViolations().getTotal().intValue() > 0){
					GenericArchitectureViolationBuildBreaker.violationExists = true;
				}
			}catch (Exception e) {
			}

			// /// Arch violations weighted

			int weightedVilations = 0;
			// A failure part-way saves no total.
			try {
  			// A failure part-way through this loop leaves the total unsaved, even when earlier
  			// diagrams were already summed.
  			List<Diagram> diagramList = dr.getArchitecture()
					.getViolations().getDiagram();
			List<ViolatedRule> violatedRules;

			for (Diagram diagram : diagramList) {
				violatedRules = diagram.getViolatedRule();
				for (ViolatedRule violatedRule : violatedRules) {
					weightedVilations += violatedRule
							.getNumViolationsWeighted().intValue();
				}
			}			
			sensorContext.saveMeasure(GenericMetrics.ARCH_VIOLATIONS_WEIGHTED,
					new Double(weightedVilations));
			}catch (Exception e) {
			}
			
			// /// Arch diagrams

			try {
			DataLocator dataLocator = new DataLocator(proj,filesystem);
			// The images come from collector.getDiagrams(), not from the unmarshalled report.
			saveDiagrams(sensorContext, dataLocator, collector.getDiagrams());
			}catch (Exception e) {
			}
	
			// Restructuring information
			try {
				boolean actionsDone = false;
				Measure m;				
				for(Set set: dr.getRestructuring().getSet()) {
					if (set.isActive() && set.isTodo() ) {
						m = new Measure(GenericMetrics.MODEL, set.getName());                        						
						sensorContext.saveMeasure(m);
						sensorContext.saveMeasure(GenericMetrics.SEQUENTIAL_ACTIONS,(double) set.getAction().size());
						sensorContext.saveMeasure(GenericMetrics.REFACTORING_ACTIONS,(double) set.getAction().size());
						sensorContext.saveMeasure(GenericMetrics.CLASS_MAPPINGS, (double) set.getNamemap().getMap().size()); 
						actionsDone = true;
						break;
					}
				}
				// With no qualifying set, the three counts are saved as 0 and MODEL is left
				// unsaved.
				if (!actionsDone) {					
					sensorContext.saveMeasure(GenericMetrics.SEQUENTIAL_ACTIONS, 0.0);        
					sensorContext.saveMeasure(GenericMetrics.REFACTORING_ACTIONS, 0.0);        
					sensorContext.saveMeasure(GenericMetrics.CLASS_MAPPINGS,  0.0); 
				}
			}catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The command-line arguments go to the collector unchanged, in the same form analyse builds:
	 * -repository=... and -depot=....
	 */
	public static void main(String[] args) {
		try {                                               	                                                                                    
			com.miretra.assemblies.seaview.S101Collector collector = new com.miretra.assemblies.seaview.S101Collector(
					new AnyLanguagePack(), args);

			// read structure101 metric report
			/*
			 * Constructs the JAXBContext instance, containing the class
			 * ObjectFactory.class
			 */
			org.jdom.Element data = collector.collectData();

			org.jdom.output.XMLOutputter xmlout = new org.jdom.output.XMLOutputter();
			java.io.StringWriter out = new java.io.StringWriter();

			xmlout.output(data, out);

			java.io.StringReader reader = new java.io.StringReader(
					out.toString());
			JAXBContext jaxbContext = JAXBContext
					.newInstance(ObjectFactory.class);

			// Create the Unmarshaller object from the jaxbContext
			// factory. This object can marshall XMl data into
			// Java objects.
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

			// Unmarshall the XML report
			JAXBElement<DataReader> um = (JAXBElement<DataReader>) unmarshaller
					.unmarshal(new InputSource(reader));

			DataReader dr;
			dr = um.getValue();
			
			List<Diagram> diagramList = dr.getArchitecture()
					.getViolations().getDiagram();
			
			// The diagrams are joined and encoded the same way saveDiagrams does it, but nothing
			// is written to Sonar.
			ImageJoiner imageJoiner = new ImageJoiner(collector.getDiagrams());

			// get binaries as bytes array
			byte[] currentImageBytes = imageJoiner.join();

			ImageEncoder encoder = new ImageEncoder();
			
			
			String imageAsBase64 = new String(encoder.encodeImage(currentImageBytes));
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the diagram streams into one image, encodes it, turns the bytes into a String using
	 * the platform charset, and saves that String as the ARCH_DIAGRAMS data measure.
	 */
	private void saveDiagrams(SensorContext context, DataLocator dataLocator,
			List<InputStream> files) {
		ImageJoiner imageJoiner = new ImageJoiner(files);
		ImageEncoder encoder = new ImageEncoder();
		
		
		String data = new String(encoder.encodeImage(imageJoiner.join()));
		
		
		Measure images = new Measure(GenericMetrics.ARCH_DIAGRAMS, data );
		context.saveMeasure(images);		
		logger.info(" Diagrams saved." + data.length() +" to measure: "+images.getUrl());
	}
}
