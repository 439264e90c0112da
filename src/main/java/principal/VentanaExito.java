/*
 * Shows a small fixed-size window after a prescription is generated, offering two choices: start
 * again with the same XML file or end the program. The File given to the constructor is captured
 * by the Generar más listener rather than stored in a field. That listener passes the file's path
 * as the only argument to RecetaMedicaPrivada.main. Salir and the window's close box both end the
 * whole process.
 */
package principal;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class VentanaExito extends JFrame {

    private JButton bGenerarMas;
    private JButton bSalir;
    private JLabel mensaje;
    private JLabel pregunta;

    public VentanaExito(File archivoXml) {
        initComponents(archivoXml);
    }

    private void initComponents(File archivoXml) {
        bGenerarMas = new JButton();
        bSalir = new JButton();
        mensaje = new JLabel();
        pregunta = new JLabel();

        // Closing this window ends the whole JVM, exactly like the Salir button, not just this
        // frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Receta generada con éxito");

        setAlwaysOnTop(true);
        setIconImage(new ImageIcon(getClass().getResource("/imagenes/logoVentana.gif")).getImage());
        setSize(360,200);
	// With a null layout every component needs explicit setBounds: the two labels stack at y 30
	// and 55, and the two 150-pixel buttons sit side by side at y 100 inside the 360 by 200 frame.
	setLayout(null);
        setLocationRelativeTo(null);
        setVisible(true);
        setResizable(false);

        bGenerarMas.setText("Generar más");
        bGenerarMas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // archivoXml is an effectively final parameter, which is what lets the anonymous
                // listener capture it.
                bGenerarMasActionPerformed(evt,archivoXml);
            }
        });
        bGenerarMas.setBounds(20,100,150,30);

        bSalir.setText("Salir");
        bSalir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bSalirActionPerformed(evt);
            }
        });
        bSalir.setBounds(190,100,150,30);

        mensaje.setFont(new java.awt.Font("Tahoma", 1, 12));
        mensaje.setText("La receta se ha generado con éxito");
        mensaje.setBounds(30, 30, 300, 25);

        pregunta.setFont(new java.awt.Font("Tahoma", 1, 12));
        pregunta.setText("¿Qué desea hacer ahora?");
        pregunta.setBounds(30, 55, 300, 25);

        add(mensaje);
        add(pregunta);
        add(bGenerarMas);
        add(bSalir);

    }

    /**
     * Closes this window and restarts the flow through RecetaMedicaPrivada.main with the same XML
     * path as its single argument.
     */
    private void bGenerarMasActionPerformed(ActionEvent evt, File archivoXml) {

        String[] argumento = new String[1];
        // The File's toString yields its path, which becomes args[0] when the program is started
        // again.
        argumento[0]=archivoXml.toString();
        this.dispose();
        try {
            this.finalize();
        } catch (Throwable ex) {
            System.out.println("No se ha liberado memoria");
        }
        RecetaMedicaPrivada.main(argumento);
        System.out.println("Memoria liberada, vuelvo a comenzar");
    }

    private void bSalirActionPerformed(ActionEvent evt) {
        // Status 0 ends every window of the application, not only this one.
        System.exit(0);
    }

    
    /**
     * Stand-alone launcher that switches to Nimbus when that look and feel is installed and
     * otherwise keeps the default; a failure while switching is only logged. The window is then
     * built on the event dispatch thread.
     */
    public static void main(String args[]) {
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(VentanaExito.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new VentanaExito(new File("")).setVisible(true);
            }
        });
    }

}
