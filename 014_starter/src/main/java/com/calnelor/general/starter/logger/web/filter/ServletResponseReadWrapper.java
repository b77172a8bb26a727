/*
 * getOutputStream and getWriter each build their wrapper on first call and cache it, so repeated
 * calls return the same object. Every byte or character goes to the real response first and then
 * into one shared in-memory copy. getContentAsByteArray returns that copy as a new array.
 * Characters from the writer are encoded with the response's character encoding before copying, so
 * the copy holds bytes whichever path wrote them.
 */
package com.calnelor.general.starter.logger.web.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 响应内容照常写出，同时保留一份副本供日志读取
 */
public class ServletResponseReadWrapper extends HttpServletResponseWrapper {

    private final ByteArrayOutputStream copy = new ByteArrayOutputStream();
    private ServletOutputStream outputStream;
    private PrintWriter writer;

    public ServletResponseReadWrapper(HttpServletResponse response) {
        super(response);
    }

    /**
     * A new array of everything copied so far; later writes do not change an array already
     * returned.
     */
    public byte[] getContentAsByteArray() {
        return copy.toByteArray();
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // The container's stream is fetched and wrapped once, so all writes go through the same
        // tee.
        if (outputStream == null) {
            ServletOutputStream target = super.getOutputStream();
            outputStream = new ServletOutputStream() {
                @Override
                public boolean isReady() {
                    return target.isReady();
                }

                @Override
                public void setWriteListener(WriteListener writeListener) {
                    target.setWriteListener(writeListener);
                }

                @Override
                public void write(int b) throws IOException {
                    // The real stream is written first, so a byte it rejects with an exception
                    // never reaches the copy.
                    target.write(b);
                    copy.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Overridden so whole arrays are passed on in one call instead of byte by byte
                    // through write(int).
                    target.write(b, off, len);
                    copy.write(b, off, len);
                }

                @Override
                public void flush() throws IOException {
                    // Flush and close are only forwarded; the in-memory copy needs neither.
                    target.flush();
                }

                @Override
                public void close() throws IOException {
                    target.close();
                }
            };
        }
        return outputStream;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (writer == null) {
            PrintWriter target = super.getWriter();
            // The charset is fixed at the first getWriter call, so the copy keeps using it even if
            // the encoding changes later.
            Charset charset = Charset.forName(getCharacterEncoding());
            writer = new PrintWriter(new Writer() {
                @Override
                public void write(char[] cbuf, int off, int len) {
                    target.write(cbuf, off, len);
                    // Each chunk is re-encoded for the copy; for example one "é" becomes two bytes
                    // under UTF-8.
                    byte[] bytes = new String(cbuf, off, len).getBytes(charset);
                    copy.write(bytes, 0, bytes.length);
                }

                @Override
                public void flush() {
                    target.flush();
                }

                @Override
                public void close() {
                    target.close();
                }
            });
        }
        return writer;
    }
}
