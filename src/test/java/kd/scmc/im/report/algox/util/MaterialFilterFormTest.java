/*
 * Opens the material filter form and checks which materials and material inventory records the
 * range pickers offer for the chosen inventory orgs.
 */
package kd.scmc.im.report.algox.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.*;
import java.util.stream.*;

import org.junit.jupiter.api.*;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import standin.*;

class MaterialFilterFormTest {
    private FormHost form;

    @BeforeEach
    void open() {
        Store.clear();
        Store.loadDir(Path.of("example/data"));
        form = FormHost.open("im_materialfilter_rpt");
    }

    private Set<Object> f7(String key) {
        return form.openF7(key).stream().map(DynamicObject::getPkValue).collect(Collectors.toSet());
    }

    @Test
    void rangeListsHoldWhatTheOrgsMayUse() {
        // For org 100002, the from picker and the to picker of each kind must give the same ids.
        form.setValue("invorg", List.of(100002L));
        for (String k : List.of("from", "to")) {
            assertEquals(Set.of(400001L, 400003L), f7("material" + k));
            assertEquals(Set.of(410001L, 410003L), f7("materialinvinfo" + k));
        }
    }

    @Test
    void noOrgOrOver500NoLimit() {
        assertEquals(4, f7("materialfrom").size());
        // 501 bare org records have ids 1 to 501. Above 500 orgs the list is unlimited, giving 4
        // rows as with no org. Exactly 500 of these orgs give none.
        List<Long> orgs = LongStream.rangeClosed(1, 501).boxed().collect(Collectors.toList());
        orgs.forEach(id -> Store.put(Store.fromJson("bos_org", new JSONObject().fluentPut("id", id))));
        form.setValue("invorg", orgs);
        assertEquals(4, f7("materialto").size());
        form.setValue("invorg", orgs.subList(0, 500));
        assertEquals(0, f7("materialto").size());
    }
}
