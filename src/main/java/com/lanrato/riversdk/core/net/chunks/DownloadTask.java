package com.lanrato.riversdk.core.net.chunks;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One run of a request: its id and the open file (the session) that the chunks are read from.
 */
public class DownloadTask {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int taskId = NEXT_ID.getAndIncrement();
    private final Request request;
    private final Session session;

    public DownloadTask(Request request) {
        this.request = request;
        this.session = new Session(request.file);
    }

    public int getTaskId() {
        return taskId;
    }

    public Request getRequest() {
        return request;
    }

    public Session getSession() {
        return session;
    }

    /**
     * A file to send to a url in chunks. Its size is fixed when the request is made, so lines
     * written to the file later are not part of it.
     */
    public static class Request {
        public final String url;
        public final File file;
        public final long totalSize;
        public final DownloadListener listener;
        public long completedSize;

        public Request(String url, File file, DownloadListener listener) {
            this.url = url;
            this.file = file;
            this.totalSize = file.length();
            this.listener = listener;
        }

        public boolean isFinished() {
            return completedSize >= totalSize;
        }
    }

    /**
     * The file opened for reading, from the first read until close.
     */
    public static class Session {
        private final File source;
        private RandomAccessFile file;

        Session(File source) {
            this.source = source;
        }

        public byte[] read(long offset, int size) throws IOException {
            if (file == null) {
                file = new RandomAccessFile(source, "r");
            }
            byte[] chunk = new byte[size];
            file.seek(offset);
            file.readFully(chunk);
            return chunk;
        }

        public void close() {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException ignored) {
                // nothing is left to read
            }
        }
    }
}
