package app.bytes;

/**
 * A thread with a name of its own. Subclasses put their work in vrun; onEnd runs after it on the
 * same thread, whether vrun returned or threw.
 */
public abstract class NamedThread extends Thread {

    public NamedThread(String name) {
        super(name);
    }

    public abstract void vrun();

    public void onEnd() {
    }

    @Override
    public final void run() {
        try {
            vrun();
        } finally {
            onEnd();
        }
    }
}
