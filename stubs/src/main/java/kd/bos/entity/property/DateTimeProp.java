// Stand-in for the platform's DateTimeProp: a date-time field with its display format.
package kd.bos.entity.property;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {
    public DateTimeProp(String name, String kind) {
        super(name, kind, Date.class);
    }

    public SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("date".equals(getKind()) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
    }
}
