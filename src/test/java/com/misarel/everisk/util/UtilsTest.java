package com.misarel.everisk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.transport.controller.ControllerMgr;
import com.misarel.everisk.transport.controller.IController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/** Each controller URL is a business base URL of the loader plus the controller's suffix;
	 *  no base URL gives an empty list, not null. */
	@Test
	public void controllerUrlsComeFromTheLoaderBusinessUrls() {
		String old = System.getProperty("everisk.url");
		try {
			System.setProperty("everisk.url", "http://localhost:1/,http://localhost:2");
			assertEquals(Arrays.asList("http://localhost:1/everisk/api/v4/receiver/upload",
					"http://localhost:2/everisk/api/v4/receiver/upload"),
					ControllerMgr.instance().getController("upload").urls());
			System.setProperty("everisk.url", "");
			assertEquals(Collections.emptyList(), ControllerMgr.instance().getController("keepalive").urls());
		} finally {
			if (old == null) {
				System.clearProperty("everisk.url");
			} else {
				System.setProperty("everisk.url", old);
			}
		}
	}

	/** execCmd runs a real process and gives its output, "" when the command cannot run. */
	@Test
	public void execCmdReturnsStandardOutput() {
		assertEquals("everisk\n", Utils.execCmd("echo everisk"));
		assertEquals("", Utils.execCmd("no-such-command-everisk"));
	}

	/** The process list from /proc has "USER PID PPID NAME" lines; a column is picked by name. */
	@Test
	public void processListHoldsThisProcess() {
		String pid = String.valueOf(ProcessHandle.current().pid());
		String name = Utils.getOtherPname(pid);
		assertFalse(name.isEmpty());
		String line = null;
		for (String l : Utils.getAllPsInfo().split("\n")) {
			if (l.split(" ")[1].equals(pid)) {
				line = l;
			}
		}
		assertTrue(line, line.endsWith(" " + name));
		assertEquals(pid, Utils.getPsInfoByPackageName(new String[]{"root 1 0 init", line}, 1, pid + " "));
		assertEquals("", Utils.getPsInfoByPackageName(new String[]{line}, 1, "no.such.process"));
	}

	/** src's keys are copied into dst and win over dst's; a null src changes nothing. */
	@Test
	public void mergeJsonCopiesSourceKeysOver() throws Exception {
		JSONObject dst = new JSONObject("{\"a\":1,\"b\":{\"x\":1}}");
		Utils.mergeJson(dst, new JSONObject("{\"b\":{\"y\":2},\"c\":\"3\"}"));
		Utils.mergeJson(dst, null);
		assertEquals("{\"a\":1,\"b\":{\"y\":2},\"c\":\"3\"}", dst.toString());
	}

	/** The IMEI rules: the pattern is searched in the text, a null text never matches, and "N/A"
	 *  placeholders are recognised. */
	@Test
	public void patternAndPlaceholderRules() {
		assertTrue(Utils.patternMatcher("000000000000000", "^0{1,15}$"));
		assertFalse(Utils.patternMatcher("860000000000001", "^0{1,15}$"));
		assertFalse(Utils.patternMatcher(null, "^[0-9]{14,15}$"));
		assertTrue(Utils.containsNA("[\"N/A\"]"));
		assertFalse(Utils.equalsNA("[\"N/A\"]"));
		assertTrue(Utils.equalsNA("N/A"));
	}

	/** Only other apps' code files in mapped paths give package names. */
	@Test
	public void injectedPackagesComeFromMappedCodePaths() {
		assertEquals("[\"com.evil\",\"com.hook\"]", Utils.filterPackageNameFromPath(new HashSet<>(Arrays.asList(
				"/data/app/~~a1==/com.evil-b2==/base.apk",
				"/data/data/com.hook/files/payload.dex",
				"/data/app/com.lib-1/lib/arm64/libx.so",
				"/system/framework/framework.jar"))).toString());
	}

	/** The APK "md5" is that of its MANIFEST.MF; "" when there is none or no archive. */
	@Test
	public void apkMd5IsTheManifestMd5() throws Exception {
		File apk = File.createTempFile("everisk", ".apk");
		apk.deleteOnExit();
		byte[] mf = "Manifest-Version: 1.0\n".getBytes(StandardCharsets.UTF_8);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write(mf);
		}
		assertEquals(HashUtil.getMD5(mf), HashUtil.getMfMd5(apk.getPath()));
		assertEquals(32, HashUtil.getMD5(mf).length());
		assertEquals("", HashUtil.getMfMd5(apk.getPath() + ".missing"));
		assertNull(IO.readLines(new File(apk.getPath() + ".missing")));
	}

	public static class Hosts {
		public List<String> hosts;
	}

	/** A JSON array of plain strings maps onto a List<String> field element by element. */
	@Test
	public void stringArrayMapsOntoStringList() throws Exception {
		assertEquals(Arrays.asList("a.com", "b.com"),
				JSONUtil.convertJsonToObject(Hosts.class, "{\"hosts\":[\"a.com\",\"b.com\"]}").hosts);
	}

	/** A reply whose deflate data is cut short or not deflate at all decodes to null, not hang or garbage. */
	@Test
	public void damagedCompressedReplyDecodesToNull() throws Exception {
		IController upload = ControllerMgr.instance().getController("upload");
		String whole = SysHelper.compress("{\"status\":0}");
		assertEquals("{\"status\":0}", upload.decodeMessage(ReflectManager.encrypt(whole).getBytes()));
		String plain = Base64.getEncoder().encodeToString("not deflate".getBytes());
		assertNull(upload.decodeMessage(ReflectManager.encrypt(plain).getBytes()));
		String cut = Base64.getEncoder().encodeToString(Arrays.copyOf(Base64.getDecoder().decode(whole), 5));
		FutureTask<String> cutDecode = new FutureTask<>(() -> upload.decodeMessage(ReflectManager.encrypt(cut).getBytes()));
		Thread thread = new Thread(cutDecode);
		thread.setDaemon(true);
		thread.start();
		assertNull(cutDecode.get(10, TimeUnit.SECONDS));
	}
}
