// Stand-in for Minecraft's ResourceManager (class_3300): finds assets/<namespace>/<path> on the
// class path, where the loaded mods' jars are.
package net.minecraft;

import java.net.URL;
import java.util.Optional;

public class class_3300 {
    public Optional<class_3298> method_14486(class_2960 id) {
        URL url = class_3300.class.getClassLoader().getResource("assets/" + id.namespace() + "/" + id.path());
        return Optional.ofNullable(url).map(found -> found::openStream);
    }
}
