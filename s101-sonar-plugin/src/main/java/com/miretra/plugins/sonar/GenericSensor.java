/*
 * Runs a Structure101 analysis of a project through the any-language pack and saves the results as
 * Sonar measures under the structure101.generic settings. analyse collects a JDOM tree, writes it
 * to XML text and unmarshals it with JAXB into one DataReader. From that DataReader it saves the
 * tangle and fat slices, the average XS as a percentage, the plain and weighted violation totals,
 * the joined diagram image and the restructuring counts. After the slice loop, each group has its
 * own try, so a failure skips only that group.
 */
package com.miretra.plugins.sonar;

import com.miretra.assemblies.seaview.S101Collector;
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

public class GenericSensor implements Sensor {

	private final ActiveRules activeRules;
	private final FileSystem fs;
	private final ResourcePerspectives perspectives;
	private Logger logger;
	private final Settings settings;

	public GenericSensor(ResourcePerspectives perspectives, ActiveRules activeRules, FileSystem fs,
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
		String disabled = settings.getString("structure101.generic.disabled");
		if (disabled != null
				&& disabled.equalsIgnoreCase("true")) {
			return false;
		}
		if(settings.getString("structure101.generic.repository")!=null
				&&settings.getString("structure101.generic.project")!=null){
			return true;
		}
		return false;

	}

	public void analyse(Project project, SensorContext sensorContext) {
		try {

			String[] arg = {"-repository="+ settings.getString("structure101.generic.repository"),"-depot="+settings.getString("structure101.generic.project")};
			// Constructing the collector does not collect yet; the project name is saved before
			// collectData runs, so it stays recorded if collection fails.
			S101Collector collector = new S101Collector (new AnyLanguagePack(),arg);
			sensorContext
			.saveMeasure(new Measure(
					S101Metrics.GENERIC_PROJECT_NAME,settings.getString("structure101.generic.project")));
			Element data =collector.collectData();
			XMLOutputter outputter = new XMLOutputter();
			StringWriter out = new StringWriter();
			outputter.output(data, out);
			// The JDOM output is written to a string and read back so that JAXB can bind it to the
			// classes reached from ObjectFactory.
			StringReader reader = new StringReader(out.toString());
			JAXBContext jaxbContext = JAXBContext.newInstance(ObjectFactory.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			JAXBElement<DataReader> um = (JAXBElement<DataReader>)unmarshaller.unmarshal(new InputSource(reader));
			DataReader dr=um.getValue();
			// A null in this chain, or any failure in the slice loop, goes to the outer handler,
			// and no later measure is saved.
			List<Slice> slices =dr.getHiview().getXsConfig().getXsSummary().getSummary().getSlice();
			for(Slice s:slices){
				
				// The generic summary uses "tangle", not "tangled"; only the design scope is saved.
				if(s.getMetric().equalsIgnoreCase("tangle") && s.getScope().equalsIgnoreCase("design")){
					sensorContext
					.saveMeasure(GenericMetrics.TANGLE_DESIGN,
							s.getCumulativeXs());
					
					continue;
				}
				// Fat slices are saved only for the container and module scopes; for example,
				// metric "fat" with scope "Module" becomes FAT_MODULE, and other scopes are
				// ignored.
				if(s.getMetric().equalsIgnoreCase("fat")){
					if(s.getScope().equalsIgnoreCase("container")){
						sensorContext
						.saveMeasure(GenericMetrics.FAT_CONTAINER,
								s.getCumulativeXs());
						continue;
					}
					if(s.getScope().equalsIgnoreCase("module")){
						sensorContext
						.saveMeasure(GenericMetrics.FAT_MODULE,
								s.getCumulativeXs());
					}
				}
				}
			try{
			// An average of 0.25 is saved as 25.0; a missing or unparsable value skips only this
			// measure.
			double xs=Double.valueOf(dr.getHiview().getXsConfig().getXsSummary().getSummary().getAverageXs());
			xs=xs*100;
			
			sensorContext
			.saveMeasure(GenericMetrics.XS_PERCENT, Double.valueOf(xs));}
			catch(Exception e){
				
			}try{
			sensorContext
			.saveMeasure(GenericMetrics.ARCH_VIOLATIONS, Double.valueOf(dr.getArchitecture().getViolations().getTotal().intValue()));
			// A positive total sets the static flag on GenericArchitectureViolationBuildBreaker,
			// and this sensor never clears it.
			if(dr.getArchitecture().getViolations().getTotal().intValue()>0){
				
				GenericArchitectureViolationBuildBreaker.violationExists=true;
				
			}}
			catch(Exception e){
				
			}
			// Sums the weighted counts of every violated rule across all diagrams. A failure
			// partway through saves no total.
			int weightedViolations=0;
			try{
			// Two diagrams whose rules are weighted 1 and 3, and 4, give a total of 8.
			for(Diagram diagram:dr.getArchitecture().getViolations().getDiagram()){
			
				for(ViolatedRule rule:diagram.getViolatedRule())
					weightedViolations+=rule.getNumViolationsWeighted().intValue();
			}
			sensorContext.saveMeasure(
					GenericMetrics.ARCH_VIOLATIONS_WEIGHTED,
					Double.valueOf(weightedViolations));
			}
			catch(Exception e){
				
			}
			try{
			// A failure while joining or encoding is swallowed, so the restructuring counts are
			// still saved.
			saveDiagrams(sensorContext,new DataLocator(project, fs),collector.getDiagrams());}
			catch(Exception e){
				
			}
			try{
			boolean actionsDone=false;
			// only the first active set still marked as to-do is reported
			for(Set set:dr.getRestructuring().getSet()){
				// Only the first set that is both active and to-do is reported; an active set
				// marked done is passed over.
				if(set.isActive() ){
					if(set.isTodo()){
							Measure m=new Measure(
								GenericMetrics.MODEL,set.getName());
								sensorContext
								.saveMeasure(m);
								// Sequential and refactoring actions both record the same action
								// count of the chosen set.
								sensorContext.saveMeasure(GenericMetrics.SEQUENTIAL_ACTIONS,Double.valueOf(set.getAction().size()));
								sensorContext.saveMeasure(GenericMetrics.REFACTORING_ACTIONS,Double.valueOf(set.getAction().size()));
								sensorContext.saveMeasure(GenericMetrics.CLASS_MAPPINGS,Double.valueOf(set.getNamemap().getMap().size()));
								actionsDone=true;
								break;
						
					}
				}
					
			}
			// Zeros are saved when no set qualified, and MODEL is then left unsaved.
			if(!actionsDone){
				
				sensorContext.saveMeasure(GenericMetrics.SEQUENTIAL_ACTIONS,Double.valueOf(0));
				sensorContext.saveMeasure(GenericMetrics.REFACTORING_ACTIONS,Double.valueOf(0));
				sensorContext.saveMeasure(GenericMetrics.CLASS_MAPPINGS,Double.valueOf(0));
			}}
			catch(Exception e){
				
			}
		} catch (Exception e) {

			// Measures saved before the failure remain, and the error is only printed.
			e.printStackTrace();

		} 

	}

	/**
	 * Joins the collector's diagram streams into one image and saves its encoded string as the
	 * ARCH_DIAGRAMS measure.
	 */
	private void saveDiagrams(SensorContext context,
			DataLocator dataLocator,List<InputStream> files) {

		ImageJoiner imageJoiner = new ImageJoiner(files);
		ImageEncoder encoder = new ImageEncoder();
		String img = encoder.encodeImage(imageJoiner.join());

		Measure images = new Measure(
				GenericMetrics.ARCH_DIAGRAMS,
				img);
		context.saveMeasure(images);

	}

}
