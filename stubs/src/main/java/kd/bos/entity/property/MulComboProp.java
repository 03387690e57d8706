// Stand-in for the platform's MulComboProp: a combo whose value holds several items as ",a,b,".
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
    public MulComboProp(String name) {
        super(name, "multicombo");
    }
}
