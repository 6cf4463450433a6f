// Stand-in for com.danikula:videocache (not served by the registry): the naming interface of the media cache.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
