/*
 * Runs a Structure101 analysis of a .NET project inside a Sonar batch and saves the results as
 * project measures. analyse passes the repository and project settings to an S101Collector with
 * the .NET language pack. It writes the collected JDOM tree to XML text and unmarshals it with
 * JAXB into one DataReader, from which every later measure is read. After the slice loop, each
 * group of measures sits in its own try, so one failing group does not stop the next. main repeats
 * the collect, join and encode steps from the command line and saves nothing.
 */
package com.miretra.plugins.sonar;

import com.miretra.assemblies.seaview.S101Collector;
import com.miretra.assemblies.seaview.cli.NLanguagePack;
import com.miretra.plugins.sonar.data.DataReader;
import com.miretra.plugins.sonar.data.Diagram;
import com.miretra.plugins.sonar.data.ObjectFactory;
import com.miretra.plugins.sonar.data.Set;
import com.miretra.plugins.sonar.data.Slice;
import com.miretra.plugins.sonar.data.ViolatedRule;
import com.miretra.plugins.sonar.diagrams.ImageEncoder;
import com.miretra.plugins.sonar.diagrams.ImageJoiner;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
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

public class DotNetSensor implements Sensor {

	private final ActiveRules activeRules;
	private final FileSystem fs;
	private final ResourcePerspectives perspectives;
	private Logger logger;
	private final Settings settings;

	public DotNetSensor(ResourcePerspectives perspectives, ActiveRules activeRules, FileSystem fs,
			Settings s) {
		this.fs = fs;
		this.activeRules = activeRules;
		this.perspectives = perspectives;
		this.logger= LoggerFactory.getLogger(this.getClass());
		settings = s;
	}

	/**
	 * Runs only when the disabled key is not "true" in any letter case and both the repository and
	 * project keys are set.
	 */
	public boolean shouldExecuteOnProject(Project project) {
		String disabled = settings.getString("structure101.dotnet.disabled");
		settings.getString("showLastResults");
		
		if (disabled != null
				&& disabled.equalsIgnoreCase("true")) {
			return false;
		}
		if(settings.getString("structure101.dotnet.repository")!=null
				&&settings.getString("structure101.dotnet.project")!=null){
			return true;
		}
		return false;

	}

	public void analyse(Project project, SensorContext sensorContext) {
		try {
		
			// Both values are non-null whenever shouldExecuteOnProject returned true, and the
			// collector receives them as "-repository=" and "-depot=" options.
			String[] arg = {"-repository="+ settings.getString("structure101.dotnet.repository"),"-depot="+settings.getString("structure101.dotnet.project")};
			// Saved before collection starts, so the project name stays recorded even if
			// collecting or parsing fails below.
			sensorContext
			.saveMeasure(new Measure(
					S101Metrics.DOTNET_PROJECT_NAME,settings.getString("structure101.dotnet.project")));
			S101Collector collector = new S101Collector (new NLanguagePack(),arg);
			Element data =collector.collectData();
			// The JDOM tree is written to a string and read back so that JAXB can bind it to the
			// classes reached from ObjectFactory.
			XMLOutputter outputter = new XMLOutputter();
			StringWriter out = new StringWriter();
			outputter.output(data, out);
			StringReader reader = new StringReader(out.toString());
			JAXBContext jaxbContext = JAXBContext.newInstance(ObjectFactory.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			JAXBElement<DataReader> um = (JAXBElement<DataReader>)unmarshaller.unmarshal(new InputSource(reader));
			DataReader dr=um.getValue();
			// A null anywhere in this chain, or any failure up to the end of the slice loop, goes
			// to the outer handler, and no later measure is saved.
			List<Slice> slices =dr.getHiview().getXsConfig().getXsSummary().getSummary().getSlice();
			for(Slice s:slices){
				
				// The .NET summary names this metric "tangled", while GenericSensor matches
				// "tangle"; only the design scope is saved.
				if(s.getMetric().equalsIgnoreCase("tangled") && s.getScope().equalsIgnoreCase("design")){
					sensorContext
					.saveMeasure(DotNetMetrics.TANGLE_DESIGN,
							s.getCumulativeXs());
					continue;
				}
				// A fat slice is saved to one of four measures by its scope, and other scopes or
				// metrics are ignored; for example, metric "FAT" with scope "Class" becomes
				// FAT_CLASS.
				if(s.getMetric().equalsIgnoreCase("fat")){
					if(s.getScope().equalsIgnoreCase("design")){
						sensorContext
						.saveMeasure(DotNetMetrics.FAT_DESIGN,
								s.getCumulativeXs());
						continue;

					}
					if(s.getScope().equalsIgnoreCase("leaf namespace")){
						sensorContext
						.saveMeasure(DotNetMetrics.FAT_LEAF_NAMESPACE,
								s.getCumulativeXs());
						continue;
					}
					if(s.getScope().equalsIgnoreCase("class")){
						sensorContext
						.saveMeasure(DotNetMetrics.FAT_CLASS,
								s.getCumulativeXs());
						continue;
					}
					
					if(s.getScope().equalsIgnoreCase("method")){
						sensorContext
						.saveMeasure(DotNetMetrics.FAT_METHOD,
								s.getCumulativeXs());
						continue;
					}
				}}
			try{
				
			
			// Scaled to a percentage, so an average of 0.12 is saved as 12.0; if the value is
			// missing or unparsable, only this measure is skipped.
			double xs=Double.valueOf(dr.getHiview().getXsConfig().getXsSummary().getSummary().getAverageXs());
			xs=xs*100;
			
			sensorContext
			.saveMeasure(DotNetMetrics.XS_PERCENT, Double.valueOf(xs));}
			catch(Exception e){
				
			}
			try{
			
			// The total is saved even when it is zero, and only a positive total sets the static
			// flag; this sensor never sets that flag back to false.
			sensorContext
			.saveMeasure(DotNetMetrics.ARCH_VIOLATIONS, Double.valueOf(dr.getArchitecture().getViolations().getTotal().intValue()));
			if(dr.getArchitecture().getViolations().getTotal().intValue()>0){
				
				DotnetArchitectureViolationBuildBreaker.violationExists=true;
				
			}
			}
			catch(Exception e)
			{
				
			}

			// The sum is saved only when every violated rule was read.
			int weightedViolations=0;
			try{
			// Rules weighted 2, 0 and 5 in one diagram add 7 to the sum.
			for(Diagram diagram:dr.getArchitecture().getViolations().getDiagram()){
			
				for(ViolatedRule rule:diagram.getViolatedRule())
					weightedViolations+=rule.getNumViolationsWeighted().intValue();
			}
			sensorContext.saveMeasure(
					DotNetMetrics.ARCH_VIOLATIONS_WEIGHTED,
					Double.valueOf(weightedViolations));
			}
			catch(Exception e){
							
			}
			
			try{
			// A failure here is swallowed, so the restructuring counts below are still saved.
			saveDiagrams(sensorContext,new DataLocator(project, fs),collector.getDiagrams());
			}
			catch(Exception e){
				
			}
			try{
			boolean actionsDone=false;
			// only the first active set still marked as to-do is reported
			for(Set set:dr.getRestructuring().getSet()){
				// Given sets A (inactive, to-do), B (active, done) and C (active, to-do), only C
				// is reported.
				if(set.isActive() ){
					if(set.isTodo()){
							Measure m=new Measure(
								DotNetMetrics.MODEL,set.getName());
								sensorContext
								.saveMeasure(m);
								// Both action measures take the same value, the number of actions
								// in the chosen set.
								sensorContext.saveMeasure(DotNetMetrics.SEQUENTIAL_ACTIONS,Double.valueOf(set.getAction().size()));
								sensorContext.saveMeasure(DotNetMetrics.REFACTORING_ACTIONS,Double.valueOf(set.getAction().size()));
								sensorContext.saveMeasure(DotNetMetrics.CLASS_MAPPINGS,Double.valueOf(set.getNamemap().getMap().size()));
								actionsDone=true;
								break;
						
					}
				}
					
			}
			// With no qualifying set, the three counts are saved as zero and no MODEL is saved; if
			// reading the sets throws, none of the four is saved.
			if(!actionsDone){
				
				sensorContext.saveMeasure(DotNetMetrics.SEQUENTIAL_ACTIONS,Double.valueOf(0));
				sensorContext.saveMeasure(DotNetMetrics.REFACTORING_ACTIONS,Double.valueOf(0));
				sensorContext.saveMeasure(DotNetMetrics.CLASS_MAPPINGS,Double.valueOf(0));
			}
			}
			catch(Exception e){
				
			}
			
		} catch (Exception e) 
		{
			// Measures saved before the failure stay saved, and the error is only printed.
			e.printStackTrace();
		} 

	}

	public static void main(String[] args) {
		try {
			S101Collector collector = new S101Collector (new NLanguagePack(),args);
			Element data =collector.collectData();
			XMLOutputter outputter = new XMLOutputter();
			StringWriter out = new StringWriter();
			outputter.output(data, out);
			StringReader reader = new StringReader(out.toString());
			JAXBContext jaxbContext = JAXBContext.newInstance(ObjectFactory.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			JAXBElement<DataReader> um = (JAXBElement<DataReader>)unmarshaller.unmarshal(new InputSource(reader));
			DataReader dr=um.getValue();		
			dr.getArchitecture().getViolations().getDiagram();
			ImageJoiner imageJoiner = new ImageJoiner(collector.getDiagrams());
			ImageEncoder encoder = new ImageEncoder();
			encoder.encodeImage(imageJoiner.join());
			
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * Joins all diagram streams from the collector into one image and saves its encoded string as
	 * the single ARCH_DIAGRAMS measure.
	 */
	private void saveDiagrams(SensorContext context,
			DataLocator dataLocator,List<InputStream> files) {

		ImageJoiner imageJoiner = new ImageJoiner(files);
		ImageEncoder encoder = new ImageEncoder();
		String img = encoder.encodeImage(imageJoiner.join());

		Measure images = new Measure(
				DotNetMetrics.ARCH_DIAGRAMS,
				img);
		context.saveMeasure(images);

	}

}
