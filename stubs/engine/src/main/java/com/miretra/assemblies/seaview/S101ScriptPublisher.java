/*
 * Stand-in for the outside analysis engine's retrospective publisher: it prints what it would
 * publish and copies the script into the repository folder, or writes nothing with -simulate=true.
 */
package com.miretra.assemblies.seaview;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class S101ScriptPublisher {

	public static void main(String[] args) throws IOException {
		File repository = new File(args[0]);
		File script = new File(args[1]);
		boolean simulate = false;
		for (int i = 2; i < args.length; i++) {
			simulate |= args[i].equalsIgnoreCase("-simulate=true");
		}
		System.out.println("publishing " + script + " to " + repository + (simulate ? " (simulated)" : ""));
		if (!simulate) {
			repository.mkdirs();
			Files.copy(script.toPath(), new File(repository, script.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
