/*
 * The copy is taken in the constructor, so the wrapper has to be created before anything else
 * reads the original stream, or the copy misses what was read. The whole body is held in memory.
 * Each getInputStream call returns a new stream over the same array, so readers do not affect each
 * other. getReader decodes with the request's character encoding, or UTF-8 when none is set.
 */
package com.calnelor.general.starter.logger.web.filter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * 读取一次请求体并保存，之后每次 getInputStream / getReader 都重放保存的内容
 */
public class ServletRequestReadWrapper extends HttpServletRequestWrapper {

    private final byte[] body;

    public ServletRequestReadWrapper(HttpServletRequest request) {
        super(request);
        try {
            this.body = StreamUtils.copyToByteArray(request.getInputStream());
        } catch (IOException e) {
            // A read failure escapes the constructor as UncheckedIOException, so no wrapper is
            // created.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the stored array itself, so changing it changes what later reads of the body return.
     */
    public byte[] getBody() {
        return body;
    }

    @Override
    public ServletInputStream getInputStream() {
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                // True once every byte has been read; an empty body is finished from the start.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                // The bytes are already in memory, so a read never has to wait.
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Registering a read listener is refused, so non-blocking reads are not possible
                // through this wrapper.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                // Returns -1 at the end of the body, as an InputStream must.
                return in.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        // A null encoding falls back to UTF-8, while an unknown name makes Charset.forName throw.
        Charset charset = getCharacterEncoding() == null ? StandardCharsets.UTF_8 : Charset.forName(getCharacterEncoding());
        return new BufferedReader(new InputStreamReader(getInputStream(), charset));
    }
}
