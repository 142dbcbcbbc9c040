// Stand-in for plain-pie's PieAngleAnimation (not served by any registry): sweeps the pie from
// nothing up to its percentage.
package az.plainpie.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import az.plainpie.PieView;

public class PieAngleAnimation extends Animation {

    private final PieView pieView;

    public PieAngleAnimation(PieView pieView) {
        this.pieView = pieView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        pieView.setSweepFraction(interpolatedTime);
    }
}
