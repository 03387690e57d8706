// The start: does the host's part for one report form on the stand-in host (see README, "Start").
package example;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormHost;
import standin.Store;

public class ReportStart {
    /**
     * Maps the first command-line argument to the form number to open; its keys are also the only
     * first arguments accepted.
     */
    private static final Map<String, String> FORMS = Map.of("age", "im_age_rpt", "sum", "im_sum_rpt",
            "realbal", "im_realbal_rpt");

    public static void main(String[] args) {
        // Prints usage and stops before any data is loaded when no key is given or the key is
        // unknown.
        if (args.length == 0 || !FORMS.containsKey(args[0])) {
            System.out.println("usage: ReportStart <age|sum|realbal> [dataDir]   (dataDir defaults to example/data)");
            return;
        }
        Store.loadDir(Path.of(args.length > 1 ? args[1] : "example/data"));
        FormHost form = FormHost.open(FORMS.get(args[0]));
        // Collects the primary key of every bos_org record, so the report runs over all loaded
        // organizations.
        List<Object> orgs = Store.all("bos_org").stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        form.setValue("invorg", orgs);
        // Only age and sum set dates; realbal queries with the organizations alone.
        if ("age".equals(args[0])) {
            form.setValue("closingdate", "2024-02-29");
        } else if ("sum".equals(args[0])) {
            form.setValue("startdate", "2024-02-01");
            form.setValue("enddate", "2024-02-29");
        }
        form.query();
    }
}
