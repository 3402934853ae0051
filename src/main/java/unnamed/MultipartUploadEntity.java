/*
 * Builds a multipart/form-data HTTP entity in memory. addPart appends a boundary, part headers and
 * the whole stream as one file part. body adds the closing boundary each time it is called. The
 * length, getContent and writeTo all rebuild the same bytes, so the entity can be sent more than
 * once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data body holding file parts, built in memory.
 */
public class MultipartUploadEntity implements HttpEntity {
    /**
     * A random UUID with its dashes removed gives a boundary that is unlikely to occur in the file
     * data.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

    /**
     * Adds the whole stream as the file part "name" and closes it.
     */
    public void addPart(String name, String fileName, InputStream in) throws IOException {
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\n";
        // The part headers are encoded as UTF-8, so non-ASCII names and file names keep their
        // characters.
        parts.write(head.getBytes("UTF-8"));
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                parts.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when reading fails, so the caller gives up ownership of
            // it.
            in.close();
        }
        parts.write("\r\n".getBytes("UTF-8"));
    }

    private byte[] body() {
        byte[] closing = ("--" + boundary + "--\r\n").getBytes();
        byte[] content = parts.toByteArray();
        // The closing delimiter goes into a copy, so parts stays open and more parts can still be
        // added.
        byte[] body = new byte[content.length + closing.length];
        System.arraycopy(content, 0, body, 0, content.length);
        System.arraycopy(closing, 0, body, content.length, closing.length);
        return body;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public long getContentLength() {
        // The length comes from building the full body. It matches what writeTo sends as long as
        // no part is added in between.
        return body().length;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(body());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(body());
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    @Deprecated
    public void consumeContent() {
    }
}
