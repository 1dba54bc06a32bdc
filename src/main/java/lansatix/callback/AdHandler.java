/*
 * Contract for an ad loader: load from a chosen network, show and destroy. pause does nothing by
 * default.
 */
package lansatix.callback;

public abstract class AdHandler {
    public abstract void load(AdNetwork network);
    public abstract void show();
    public abstract void destroy();
    public void pause(){

    }
}
