package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads and writes XML files as MessageParams trees.
 */
public class ClientConfig {
	private Group group;

	public final void setGroup(final Group group) {
		this.group = group;
	}

	/**
	 * Parses the file; an unreadable or not well-formed file throws IOException.
	 */
	public static MessageParams load(final String path) throws IOException {
		final MessageParams p = new MessageDecoder().parse(Files.readAllBytes(Paths.get(path)));
		if (p == null) {
			throw new IOException("not a well-formed XML file: " + path);
		}
		return p;
	}

	/**
	 * Writes the tree with an XML declaration, indented by two spaces; an element with text is
	 * written on one line. Parent directories are created.
	 */
	public static void save(final MessageParams p, final String path) throws IOException {
		final File file = new File(path);
		final File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		write(sb, p, "");
		final Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			out.write(sb.toString());
		} finally {
			out.close();
		}
	}

	private static void write(final StringBuilder sb, final MessageParams p, final String indent) {
		sb.append(indent);
		if (p.getValue().length() > 0 || p.getChildren().isEmpty()) {
			sb.append(p.toString()).append('\n');
			return;
		}
		// the start tag is the element without text and children, "/>" turned into ">"
		final MessageParams head = new MessageParams(p.getName());
		head.getParams().addAll(p.getParams());
		final String empty = head.toString();
		sb.append(empty.substring(0, empty.length() - 2)).append(">\n");
		for (MessageParams c : p.getChildren()) {
			write(sb, c, indent + "  ");
		}
		sb.append(indent).append("</").append(p.getName()).append(">\n");
	}
}
