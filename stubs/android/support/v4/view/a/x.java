package android.support.v4.view.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the implementation from API 16, which bridges the platform node provider (ac.a) back
 * to v's own answers, unwrapping each g to its platform node.
 */
class x implements w {
    @Override
    public Object a(final v provider) {
        return ac.a(new Bridge());
    }

    private static final class Bridge implements ad {
        @Override
        public boolean a() {
            return v.c();
        }

        @Override
        public List<Object> b() {
            List<g> found = v.d();
            if (found == null) {
                return null;
            }
            List<Object> nodes = new ArrayList<>();
            for (g node : found) {
                nodes.add(node.a());
            }
            return nodes;
        }

        @Override
        public Object c() {
            g node = v.b();
            return node == null ? null : node.a();
        }

        @Override
        public Object d() {
            g node = v.e();
            return node == null ? null : node.a();
        }
    }
}
