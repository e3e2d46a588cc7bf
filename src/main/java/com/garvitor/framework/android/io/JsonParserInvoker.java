package com.garvitor.framework.android.io;

import com.garvitor.framework.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class JsonParserInvoker<T> {

	/**
	 * Parses the content of the JSON reader with the given parser
	 */
	protected List<T> parseNodes(android.util.JsonReader jsonReader,
			Parser<T> parser) {

		return parser.execute(jsonReader);
	}

	/**
	 * External invoker of parsing
	 * 
	 * @param inputStream
	 * @param parser
	 *            - implementation of transformation JSON fields to an object
	 * @return list of instances of specific object
	 * @throws IOException
	 */
	public List<T> parseNodes(InputStream inputStream, Parser<T> parser)
			throws IOException {

		// A missing stream gives null rather than an exception, so callers must check the result.
		if (inputStream == null) {
			Logger.w("Invalid input stream");
			return null;
		}

		// The bytes are always decoded as UTF-8, whatever charset the source used.
		android.util.JsonReader jsonReader = new android.util.JsonReader(
				new InputStreamReader(inputStream, "UTF-8"));
		try {
			return parseNodes(jsonReader, parser);

		} finally {
			// This also closes the caller's stream, and it runs even when the parser throws.
			jsonReader.close();
		}
	}
}
