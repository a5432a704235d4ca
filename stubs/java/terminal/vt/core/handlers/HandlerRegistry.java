// Stands in for the terminal renderer's handler registry (the renderer is not available here): it
// only keeps the factories the app installs.
package terminal.vt.core.handlers;

public class HandlerRegistry {

    private static final HandlerRegistry instance = new HandlerRegistry();

    private Object pipelineFactory;
    private Object intSequenceFactory;
    private Object dataSequenceFactory;
    private Object stringSequenceFactory;

    public static HandlerRegistry getInstance() {
        return instance;
    }

    public void setPipelineFactory(Object factory) {
        pipelineFactory = factory;
    }

    public void setIntSequenceFactory(Object factory) {
        intSequenceFactory = factory;
    }

    public void setDataSequenceFactory(Object factory) {
        dataSequenceFactory = factory;
    }

    public void setStringSequenceFactory(Object factory) {
        stringSequenceFactory = factory;
    }
}
