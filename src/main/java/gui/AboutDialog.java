/*
 * Builds a modal about dialog as one GridBagLayout column of logos loaded from classpath images,
 * text labels, separators, two clickable labels and a text field for a firmware version. The
 * dialog is itself the listener for the Close button, for clicks on the two link labels and for
 * the field's focus. A link click hands a mailto or web URI to the desktop mail client or browser.
 * The label darkens only when that call returns, and gaining focus empties the field so each new
 * entry starts blank.
 */
package gui;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.JXImagePanel;

public class AboutDialog extends JDialog implements ActionListener, MouseListener, FocusListener {

    /**
     * Used both as the label text and as the URI given to the browser, so it must stay a valid URI
     * or a click only prints a message.
     */
    final String weburl = "http://vendor.example/";

    /**
     * Shown as label text, and prefixed with "mailto:" plus a fixed subject query when the email
     * label is clicked.
     */
    final String emailaddr = "support@vendor.example";
    private static final long serialVersionUID = 8860569373371189189L;

    JButton closeButton;
    private JLabel emailLabel;
    private JLabel webLabel;
    /**
     * Cleared by focusGained each time it takes focus, so typed text never appends to an earlier
     * reading.
     */
    private JTextField firmwareField;

    public AboutDialog(){
        super();
        setModal(true);

        setLayout(new GridBagLayout());
        // One constraints object is reused for every add; gridx stays 1 and gridy keeps its
        // RELATIVE default, so each component lands just below the previous one in the same
        // column.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(10, 10, 10, 10);
        c.weightx = 1.0;

        // all items are stacked in a single column
        c.gridx = 1;

        // getResource returns null when the image is not on the classpath; the logo is then
        // skipped with a message rather than failing construction.
        URL logourl = getClass().getResource("/images/twiddler2_logo.png");
        if (logourl != null) {
            add(new JXImagePanel(logourl), c);
        } else {
            System.out.println("can't find logo image.");
        }
        add(new JLabel("Configuration interface for the Twidddler 2.1"), c);
        add(new JLabel("Version 1.121"), c);
        add(new JLabel("Java version " + System.getProperty("java.version")), c);
        // An etched panel with a 2-pixel preferred height serves as a horizontal rule; the later
        // separators repeat this.
        JPanel sep = new JPanel();
        sep.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        sep.setPreferredSize(new Dimension(200, 2));
        add(sep, c);

        logourl = getClass().getResource("/images/tekgear_logo.png");
        if (logourl != null) {
            add(new JXImagePanel(logourl), c);
        } else {
            System.out.println("can't find logo image.");
        }
        add(new JLabel("Sample Hardware Inc."), c);
        add(new JLabel("100 Sample Street"), c);
        add(new JLabel("Springfield, ZZ 00000"), c);
        add(new JLabel("Exampleland"), c);
        add(new JLabel("(555) 555-0100"), c);
        emailLabel = new JLabel(emailaddr);
        emailLabel.setForeground(Color.blue);
        // Both labels share this dialog as listener; mouseClicked tells them apart by event
        // source.
        emailLabel.addMouseListener(this);
        webLabel = new JLabel(weburl);
        webLabel.setForeground(Color.blue);
        webLabel.addMouseListener(this);
        add(emailLabel, c);
        add(webLabel, c);
        sep = new JPanel();
        sep.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        sep.setPreferredSize(new Dimension(200, 2));
        add(sep, c);
        add(new JLabel("Press N+S RMOO to type the firmware version:"), c);
        firmwareField = new JTextField("");
        firmwareField.setPreferredSize(new Dimension(300, firmwareField.getPreferredSize().height));
        firmwareField.addFocusListener(this);
        add(firmwareField, c);
        sep = new JPanel();
        sep.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        sep.setPreferredSize(new Dimension(200, 2));
        add(sep, c);
        // Set only before the last add, so leftover vertical space goes to the Close button's row
        // and SOUTH pins the button to the bottom.
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.SOUTH;
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        add(closeButton, c);
    }



    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == closeButton) {
            // Routes a WINDOW_CLOSING event through the normal window event path, so the dialog
            // closes just as with its own close control.
            processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        }
    }


    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == emailLabel) {
            try {
                // The color change after this call runs only if mail() returns; on IOException or
                // URISyntaxException a message is printed and the label keeps its color.
                Desktop.getDesktop().mail(new URI("mailto:"+emailaddr+"?subject=Twiddler2.1"));
                ((JComponent) evt.getSource()).setForeground(Color.blue.darker());
            } catch (IOException e) {
                System.out.println("can't open browser for mailto:"+emailaddr+"?subject=Twiddler2.1");
            } catch (URISyntaxException e) {
                System.out.println("can't open browser for mailto:"+emailaddr+"?subject=Twiddler2.1");
            }
        } else if (evt.getSource() == webLabel) {
            try {
                Desktop.getDesktop().browse(new URI(weburl));
                ((JComponent) evt.getSource()).setForeground(Color.blue.darker());
            } catch (IOException e) {
                System.out.println("can't open browser for "+weburl);
            } catch (URISyntaxException e) {
                System.out.println("can't open browser for "+weburl);
            }
        }

    }



    /**
     * The four empty mouse handlers exist only to satisfy MouseListener; only clicks are acted on.
     */
    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void focusGained(FocusEvent evt) {
        if (evt.getComponent() == firmwareField) {
            firmwareField.setText("");
        }
    }

    /**
     * Nothing is kept on focus loss; the typed text stays until the next focus gain.
     */
    public void focusLost(FocusEvent evt) {
        return;
    }
   
}
