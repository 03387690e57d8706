/*
 * Drives KeeperTypeViewHelper and OwnerTypeViewHelper on a test form. Each case sets a type and 0
 * to 2 chosen materials, then checks the visible and enabled state of five fields.
 */
package kd.scmc.im.report.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.*;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import standin.*;

class KeeperTypeViewHelperTest {
    @Test
    void fieldsFollowTheType() {
        Store.clear();
        Store.loadDir(Path.of("example/data"));
        check("keeper", KeeperTypeViewHelper::setEnableUI);
        check("owner", OwnerTypeViewHelper::setEnableUI);
    }

    private static void check(String p, BiConsumer<IDataModel, IFormView> ui) {
        FormHost form = FormHost.open("im_typeview_test");
        FormView v = form.getView();
        // type, materials chosen, states of <p>to, account/customer/supplier<p>from, materialnumberto (visible, enabled)
        for (String[] c : new String[][] {{"", "0", "v- -e -e v- v-"}, {"bos_org", "1", "ve ve -e -- ve"},
                {"bd_supplier", "2", "ve -e -e ve v-"}, {"bd_customer", "2", "ve -e ve -e v-"}}) {
            // Across the cases, only one chosen material leaves materialnumberto enabled; 0 or 2
            // materials disable it.
            form.getModel().setValue("materialnumberfrom", List.of(400001L, 400002L).subList(0, Integer.parseInt(c[1])));
            // The type key is built as <p>typehead, so the same table checks both keeper and
            // owner.
            form.getModel().setValue(p + "typehead", c[0]);
            ui.accept(form.getModel(), v);
            assertEquals(c[2], Stream.of(p + "to", "account" + p + "from", "customer" + p + "from", "supplier" + p + "from",
                    "materialnumberto").map(k -> (v.isVisible(k) ? "v" : "-") + (v.isEnabled(k) ? "e" : "-"))
                    .collect(Collectors.joining(" ")));
        }
    }
}
