/*
 * Shows a single error line with an Aceptar button in a small window that stays above others.
 * Closing it, by button or frame control, disposes only this window, so whatever window opened it
 * stays usable.
 */
package principal;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Ventana que muestra un mensaje de error; Aceptar la cierra y el programa sigue.
 */
public class VentanaError extends JFrame {

    private JButton bAceptar;
    private JLabel mensaje;

    public VentanaError(String texto) {
        initComponents(texto);
    }

    private void initComponents(String texto) {
        bAceptar = new JButton();
        mensaje = new JLabel();

        // Cerrar esta ventana no termina el programa
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Error");
        setAlwaysOnTop(true);
        // The icon is looked up on the classpath, under the imagenes folder at its root.
        setIconImage(new ImageIcon(getClass().getResource("/imagenes/logoVentana.gif")).getImage());
        setSize(600,160);
        // With no layout manager the setBounds calls place each component at fixed pixels. The
        // 600-wide window centres the 150-wide button at x 225, since 225 + 75 = 300.
        setLayout(null);
        setLocationRelativeTo(null);
        setResizable(false);

        mensaje.setFont(new java.awt.Font("Tahoma", 1, 12));
        mensaje.setText(texto);
        mensaje.setBounds(20, 20, 560, 25);

        bAceptar.setText("Aceptar");
        bAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bAceptarActionPerformed(evt);
            }
        });
        bAceptar.setBounds(225,70,150,30);

        add(mensaje);
        add(bAceptar);
        setVisible(true);
    }

    /**
     * Disposes only this frame and does not exit, matching DISPOSE_ON_CLOSE.
     */
    private void bAceptarActionPerformed(ActionEvent evt) {
        dispose();
    }
}
