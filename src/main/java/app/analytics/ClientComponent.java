package app.analytics;

/**
 * The client side of the runtime as the engine sees it: calls meant for a client fail here.
 */
public final class ClientComponent extends BaseComponent {
    public ClientComponent(AnalyticsRuntime runtime) {
        super(runtime);
    }

    @Override
    public final boolean onInitialize() {
        // With false, the component counts as initialized as soon as it registers.
        return false;
    }
}
