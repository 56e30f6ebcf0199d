package production;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs the programs as processes of their own, the way users run them, and the device stand-in
 * beside them on the loopback NIC.
 */
public class Programs {
	static final String sClassPath = System.getProperty("java.class.path");
	static Process standIn = null;
	static File standInLog = null;

	static ArrayList<String> java(String sClass, String... args) {
		ArrayList<String> cmd = new ArrayList<String>(Arrays.asList("java", "-cp", sClassPath, sClass));
		cmd.addAll(Arrays.asList(args));
		return cmd;
	}

	/**
	 * The program's output, then "[exit N]".
	 */
	public static String run(String sClass, String... args) throws Exception {
		Process p = new ProcessBuilder(java(sClass, args)).start();
		String sOut = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		return sOut + "[exit " + p.waitFor() + "]";
	}

	/**
	 * The same for the program on the loopback NIC: "-i 127.0.0.1" goes first.
	 */
	public static String runOnLo(String sClass, String... args) throws Exception {
		String [] argsLo = new String[args.length + 2];
		argsLo[0] = "-i";
		argsLo[1] = "127.0.0.1";
		System.arraycopy(args, 0, argsLo, 2, args.length);
		return run(sClass, argsLo);
	}

	/**
	 * Starts the device stand-in on 127.0.0.1 with these arguments, once the one before has ended.
	 */
	public static void startStandIn(String... args) throws Exception {
		stopStandIn();
		ArrayList<String> cmd = java("devices.Devices", "-i", "127.0.0.1");
		cmd.addAll(Arrays.asList(args));
		standInLog = File.createTempFile("standin", ".log");
		standIn = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(standInLog).start();
		while (!standInLog().contains("Playing")) {
			Thread.sleep(50);
		}
	}

	public static String standInLog() throws Exception {
		return new String(Files.readAllBytes(standInLog.toPath()), StandardCharsets.ISO_8859_1);
	}

	public static void stopStandIn() throws Exception {
		if (standIn != null) {
			standIn.destroy();
			standIn.waitFor();
			standIn = null;
		}
	}

	/**
	 * A copy of the stand-in's settings with another password than the tools use.
	 */
	public static String otherPasswordSettings() throws Exception {
		File settings = File.createTempFile("devices", ".properties");
		String sSettings = new String(Files.readAllBytes(new File("stubs/devices/devices.properties").toPath()),
				StandardCharsets.ISO_8859_1);
		Files.write(settings.toPath(), sSettings.replace("standin.password=admin", "standin.password=other")
				.getBytes(StandardCharsets.ISO_8859_1));
		return settings.getPath();
	}
}
