/*
 * Builds a real signed APK in a temporary directory, points the app's sourceDir at it and runs
 * ResignChecker twice against a stub backend. In the first run the shadow PackageInfo returns the
 * APK's own certificate, so hooked must be false and cert_md5 must equal pm_cert_md5. The second
 * run swaps in a three-byte signature, so hooked must be true while cert_md5, taken from the APK,
 * stays the same. The received list is cleared between the runs so the second await cannot find
 * the first upload.
 */
package com.misarel.everisk.checkers.resign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.misarel.everisk.Agent;
import com.misarel.everisk.StubHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ResignCheckerTest {

	/**
	 * PackageManager handing out the APK's own certificate is not hooked; handing out another
	 * one (as a signature-spoofing hook does) is, and the APK's real certificate is reported.
	 */
	@Test
	public void packageManagerSignatureOtherThanTheApksIsHooked() throws Exception {
		File dir = Files.createTempDirectory("resign").toFile();
		byte[] apkCert = signedApk(dir);
		BackendServer server = StubHost.start(null);
		String pkg = Agent.getContext().getPackageName();
		ApplicationInfo info = Agent.getContext().getApplicationInfo();
		String sourceDir = info.sourceDir;
		// The shadow hands out its stored PackageInfo itself, so assigning signatures to it
		// changes what later package queries return.
		PackageInfo pkgInfo = shadowOf(Agent.getContext().getPackageManager()).getInternalMutablePackageInfo(pkg);
		try {
			// sourceDir is changed on the context's ApplicationInfo object, which is why the
			// finally block puts it back.
			info.sourceDir = new File(dir, "app.apk").getPath();
			pkgInfo.signatures = new Signature[] { new Signature(apkCert) };
			new ResignChecker().check();
			JSONObject upload = StubHost.await(server, "upload", "resign", 30);
			assertNotNull(upload);
			JSONObject resign = upload.getJSONObject("resign");
			assertFalse(resign.getBoolean("hooked"));
			String certMd5 = resign.getString("cert_md5");
			// cert_md5 is kept so the second run can be checked against it; it must not change
			// when only PackageManager's signature changes.
			assertEquals(certMd5, resign.getString("pm_cert_md5"));

			server.received().clear();
			pkgInfo.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
			new ResignChecker().check();
			upload = StubHost.await(server, "upload", "resign", 30);
			assertNotNull(upload);
			resign = upload.getJSONObject("resign");
			assertTrue(resign.getBoolean("hooked"));
			assertEquals(certMd5, resign.getString("cert_md5"));
		} finally {
			info.sourceDir = sourceDir;
			server.stop();
		}
	}

	/** Signs a one-entry APK with a new key, with the JDK's keytool and jarsigner; returns the certificate. */
	private static byte[] signedApk(File dir) throws Exception {
		File apk = new File(dir, "app.apk");
		// The APK is a zip holding a single AndroidManifest.xml entry of four bytes.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(new byte[] { 3, 0, 8, 0 });
			zip.closeEntry();
		}
		// keytool and jarsigner are taken from the running JVM's own bin directory through
		// java.home, so no PATH lookup is involved.
		String bin = System.getProperty("java.home") + "/bin/";
		String keystore = new File(dir, "key.p12").getPath();
		// Generates an RSA key pair with a self-signed certificate for subject CN=App, valid for 2
		// days, under alias app in the PKCS12 keystore file.
		exec(bin + "keytool", "-genkeypair", "-keystore", keystore, "-storepass", "secret", "-alias", "app",
				"-dname", "CN=App", "-keyalg", "RSA", "-validity", "2");
		// Signs the zip in place with alias app, adding the signature entries under META-INF.
		exec(bin + "jarsigner", "-keystore", keystore, "-storepass", "secret", apk.getPath(), "app");
		// The keystore is loaded again to read the certificate that was used for signing. Its DER
		// bytes from getEncoded become the Signature that PackageManager returns in the first run.
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			store.load(in, "secret".toCharArray());
		}
		return store.getCertificate("app").getEncoded();
	}

	/**
	 * Runs the command with the test's stdin, stdout and stderr inherited, waits for it to finish
	 * and fails the test unless the exit status is 0.
	 */
	private static void exec(String... command) throws Exception {
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}
}
