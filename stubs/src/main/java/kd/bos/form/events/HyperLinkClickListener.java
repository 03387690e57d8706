// Stand-in for the platform's HyperLinkClickListener: receives hyperlink clicks of a list.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent e);
}
