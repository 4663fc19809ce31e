package fr.mitator.v2;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * The HTTP calls that Apis makes to the review server. After login every call carries the
 * session's token; an HTTP error throws an IOException with the server's message.
 */
public class HttpClient {

	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Sends the body, when there is one, and returns the text of the answer.
	 */
	public String request(String method, String url, String body, String contentType) throws IOException {
		HttpURLConnection connection = open(method, url);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = answer(connection)) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Downloads a file into a new temporary folder, under the name the server gives it. The
	 * progress is shown on the button, when there is one.
	 */
	public File download(String url, final JButton progressButton) throws IOException {
		HttpURLConnection connection = open("GET", url);
		InputStream in = answer(connection);
		String name = connection.getHeaderField("Content-Disposition").replaceFirst(".*filename=\"?([^\"]*)\"?.*", "$1");
		File file = new File(Files.createTempDirectory("mitator").toFile(), FilenameUtils.getName(name));
		long total = connection.getContentLengthLong();
		long received = 0;
		try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[65536];
			for (int n; (n = input.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				received += n;
				if (progressButton != null && total > 0) {
					final String text = "Downloading " + (100 * received / total) + " %";
					SwingUtilities.invokeLater(() -> progressButton.setText(text));
				}
			}
		}
		return file;
	}

	/**
	 * Gunzips "name.gz" into "name" beside it, e.g. a visit's mask.nii.gz into mask.nii.
	 */
	public static File unGunzipFile(File file) throws IOException {
		File unzipped = new File(file.getParentFile(), FilenameUtils.getBaseName(file.getName()));
		try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
			FileUtils.copyInputStreamToFile(in, unzipped);
		}
		return unzipped;
	}

	private HttpURLConnection open(String method, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if (token != null) {
			connection.setRequestProperty("Authorization", "Bearer " + token);
		}
		return connection;
	}

	private static InputStream answer(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		if (status < 400) {
			return connection.getInputStream();
		}
		String message = "HTTP " + status;
		try (InputStream error = connection.getErrorStream()) {
			JsonObject json = JsonParser.parseString(IOUtils.toString(error, StandardCharsets.UTF_8)).getAsJsonObject();
			message = json.get("error").getAsString();
		} catch (Exception e) {
			// no message from the server: the status stands
		}
		throw new IOException(message);
	}
}
