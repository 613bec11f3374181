package cn.renleno.www.player.services.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.renleno.www.player.global.PlayerLogWriter;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a file of the player (log, hardware report, face picture, call recording) to the server
 * as a multipart POST: form fields "type" and "deviceId", the file in part "file".
 */
public class HttpUpload {

	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

	private final String url;
	private final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.writeTimeout(120, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.build();

	public HttpUpload(String url) {
		this.url = url;
	}

	/**
	 * Sends the file zipped (path + ".zip"); true when the server answered 2xx.
	 */
	public boolean upload(String path, String type, String deviceId) throws InterruptedException {
		return upload(path, type, deviceId, true);
	}

	/**
	 * Sends the file, zipped first when zip is set (the zip is removed afterwards); true when the
	 * server answered 2xx. A missing file gives false.
	 */
	public boolean upload(String path, String type, String deviceId, boolean zip) throws InterruptedException {
		File file = new File(path);
		if (!file.isFile()) {
			return false;
		}
		File toSend = file;
		try {
			if (zip) {
				toSend = zip(file);
			}
			return post(toSend, type, deviceId);
		} catch (IOException e) {
			PlayerLogWriter.getLogWriter().log(e);
			return false;
		} finally {
			if (toSend != file) {
				toSend.delete();
			}
		}
	}

	/**
	 * Sends a call recording as it is (type "record"); true when the server answered 2xx.
	 */
	public boolean uploadRecord(String path, String deviceId) throws InterruptedException {
		return upload(path, "record", deviceId, false);
	}

	private boolean post(File file, String type, String deviceId) throws IOException, InterruptedException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (type != null) {
			body.addFormDataPart("type", type);
		}
		if (deviceId != null) {
			body.addFormDataPart("deviceId", deviceId);
		}
		body.addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file));
		Request request = new Request.Builder().url(url).post(body.build()).build();
		Response response = client.newCall(request).execute();
		try {
			return response.isSuccessful();
		} finally {
			response.close();
		}
	}

	private static File zip(File file) throws IOException {
		File zipFile = new File(file.getPath() + ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		InputStream in = new FileInputStream(file);
		try {
			out.putNextEntry(new ZipEntry(file.getName()));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.closeEntry();
		} finally {
			in.close();
			out.close();
		}
		return zipFile;
	}
}
