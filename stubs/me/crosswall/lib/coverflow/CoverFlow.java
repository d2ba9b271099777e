// Stand-in for Android-Coverflow (me.crosswall.lib.coverflow), which Maven Central does not
// serve: gives a ViewPager its page margin and a transformer that shrinks the pages beside the
// current one by scale per page of distance and moves them spaceSize pixels nearer.
package me.crosswall.lib.coverflow;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverFlow {

    private CoverFlow(final Builder builder) {
        builder.viewPager.setPageMargin((int) builder.pagerMargin);
        builder.viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float distance = Math.min(1f, Math.abs(position));
                float scale = 1f - builder.scale * distance;
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setTranslationX(-Math.signum(position) * builder.spaceSize * distance);
            }
        });
    }

    public static class Builder {
        private ViewPager viewPager;
        private float scale;
        private float pagerMargin;
        private float spaceSize;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }
}
