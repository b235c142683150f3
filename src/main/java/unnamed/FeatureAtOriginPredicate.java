/*
 * A shared one-argument Kotlin function object that tests whether a sidecar display feature's
 * rectangle touches the left or the top edge.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.functions.Function1;

public final class FeatureAtOriginPredicate extends LambdaBase implements Function1 {
    public static final FeatureAtOriginPredicate INSTANCE = new FeatureAtOriginPredicate(1);

    public FeatureAtOriginPredicate(int arity) {
        super(arity);
    }

    public final Boolean invoke(SidecarDisplayFeature feature) {
        // True when either edge is zero; a rect with left 0 and top 500 passes, one with left 10
        // and top 20 does not.
        return feature.getRect().left == 0 || feature.getRect().top == 0;
    }

    @Override
    public final Object invoke(Object feature) {
        return this.invoke((SidecarDisplayFeature) feature);
    }
}
