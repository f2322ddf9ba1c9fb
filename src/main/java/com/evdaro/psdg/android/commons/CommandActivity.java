package com.evdaro.psdg.android.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommandActivity extends Activity {
	/**
	 * Registry shared by the whole process. Each command name may have only one handler.
	 */
	private static HashMap<String, CommandHandler> sCommandHandlersByName = new HashMap<String, CommandHandler>();
	private static boolean sAllowUnencryptedCommands = false;

	private final Logger log = Logger.getLogger(CommandActivity.class);

	public static void addCommandHandler(String commandName,
			CommandHandler handler, Context context) {
		// A second registration under the same name throws rather than replacing the first
		// handler.
		if (sCommandHandlersByName.get(commandName) != null) {
			throw new IllegalStateException(context.getString(
					R.string.handler_reg_error, commandName));
		}
		sCommandHandlersByName.put(commandName, handler);
	}

	public static void allowUnencryptedCommands(boolean value) {
		sAllowUnencryptedCommands = value;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		log.debug(intent.toUri(Intent.URI_INTENT_SCHEME));
		// parse unencrypted commands if allowed, otherwise fall back to decrypting
		ArrayList<JSONObject> commands = null;
		// The dev extra is tried first only when allowed. A missing extra, bad JSON or an empty
		// array returns null, and the encrypted extra is then used.
		if (sAllowUnencryptedCommands) {
			commands = parseCommand(intent);
		}

		if (commands == null) {
			commands = decryptCommand(intent);
		}
		// dispatch each command to its registered handler
		if (commands != null) {
			for (final JSONObject command : commands) {
				// Each command is caught on its own, so one failure does not stop the rest of the
				// batch.
				try {
					log.debug(command.toString());
					// get the command string associated with the message
					final String commandName = command
							.getString(Constants.JSON_FIELD_COMMAND);
					final CommandHandler handler = sCommandHandlersByName
							.get(commandName);
					if (handler == null) {
						log.error("Could not find handler for command '"
								+ commandName + "' in " + command.toString());
					} else {
						handler.handleCommand(this, command, intent);
						log.info("Handled command '" + command.toString()
								+ "' from intent '");
					}
				} catch (Throwable tto) {
					log.error(
							"Error handling command '" + command.toString()
									+ "' from intent '" + intent.toUri(Intent.URI_INTENT_SCHEME),
							tto);
				}
			}
		} else {
			log.error("No commands decoded from " + intent.toUri(0));
		}

		// Always finishes, so the activity never stays on screen after dispatching.
		finish();
	}

	private ArrayList<JSONObject> decryptCommand(Intent intent) {
		ArrayList<JSONObject> result = null;
		String commandData = intent.getStringExtra(Constants.EXTRA_COMMAND);
		if (commandData == null) {
			log.warn("Could not find command in " + intent.toUri(Intent.URI_INTENT_SCHEME));
		} else {
			try {
				// The string resource only decides whether to decrypt. The key bytes always come
				// from R.raw.prefs_signing_public. When the string is empty, the extra is parsed
				// as plain JSON.
				String assetFileName = getString(R.string.command_sig_public_keyfile);
				if (Util.isNonEmptyString(assetFileName)) {
					final InputStream is = getResources().openRawResource(
							R.raw.prefs_signing_public);
					byte[] data = new byte[2048];
					final ByteArrayOutputStream bytes = new ByteArrayOutputStream(
							2048);
					try {
						int nRead = is.read(data);
						// read() returns -1 at end of stream, and a return of 0 also ends the
						// loop.
						while (nRead > 0) {
							bytes.write(data, 0, nRead);
							nRead = is.read(data);
						}
					} finally {
						if (is != null) {
							is.close();
						}
					}
					byte[] encodedPublicKey = bytes.toByteArray();

					X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(
							encodedPublicKey);

					KeyFactory keyFactory = KeyFactory.getInstance("RSA");
					PublicKey publicKey = keyFactory
							.generatePublic(publicKeySpec);

					// Decrypting with the public key succeeds only on data encrypted with the
					// matching private key. With PKCS1 padding a 2048-bit key gives 256 bytes of
					// ciphertext, which holds at most 245 bytes of JSON.
					Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					// The extra must be URL-safe Base64, which uses '-' and '_' in place of '+'
					// and '/'.
					byte[] encryptedBytes = Base64.decode(commandData,
							Base64.URL_SAFE);
					cipher.init(Cipher.DECRYPT_MODE, publicKey);
					data = cipher.doFinal(encryptedBytes);
					commandData = new String(data, Charset.forName("UTF-8"));
					System.err.println("decrypted: [" + data.length + "]: "
							+ commandData);
				}

				// A top-level value that is not an array fails this cast, and the catch below then
				// returns null.
				JSONArray array = (JSONArray) new JSONTokener(commandData)
						.nextValue();

				final int length = array.length();
				if (length > 0) {
					final ArrayList<JSONObject> tmpResult = new ArrayList<JSONObject>();

					for (int x = 0; x < length; x++) {
						// A single element that is not an object throws, and the whole batch is
						// dropped.
						tmpResult.add(array.getJSONObject(x));
					}
					// An empty array leaves the result null, the same as a failure.
					result = tmpResult;
				}
			} catch (Throwable t) {
				log.error("Error extracting data from '" + commandData + "'",
						t);
			}
		}
		return result;
	}

	/**
	 * Reads EXTRA_DEV_COMMAND, which is only used while allowUnencryptedCommands(true) is set.
	 */
	private ArrayList<JSONObject> parseCommand(Intent intent) {
		ArrayList<JSONObject> result = null;
		String commandData = intent
				.getStringExtra(Constants.EXTRA_DEV_COMMAND);
		if (commandData == null) {
			log.warn("Could not find dev command in " + intent.toUri(Intent.URI_INTENT_SCHEME));
		} else {
			try {
				JSONArray array = (JSONArray) new JSONTokener(commandData)
						.nextValue();

				final int length = array.length();
				if (length > 0) {
					final ArrayList<JSONObject> tmpResult = new ArrayList<JSONObject>();

					for (int x = 0; x < length; x++) {
						tmpResult.add(array.getJSONObject(x));
					}
					result = tmpResult;
				}
			} catch (Throwable t) {
				log.error("Error extracting data from '" + commandData + "'",
						t);
			}
		}
		return result;
	}
}
