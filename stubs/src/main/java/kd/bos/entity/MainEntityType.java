// Stand-in for the platform's MainEntityType: an entity read from metadata/<entity>.json (see standin.Metadata).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private String caption;
    private String repo;
    private final List<String> plugins = new ArrayList<>();
    private final List<String> controls = new ArrayList<>();

    public MainEntityType(String name) {
        super(name);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getRepo() {
        return repo;
    }

    public void setRepo(String repo) {
        this.repo = repo;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public List<String> getControls() {
        return controls;
    }
}
