package principal;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Confirmation window shown after a prescription is generated; it offers to start again with the
 * same XML file or to exit the application.
 */
public class VentanaExito extends JFrame {

    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel2;

    public VentanaExito(File arg) {
        initComponents(arg);
    }

    private void initComponents(File arg) {
        jButton1 = new JButton();
        jButton2 = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();

        // Closing this window ends the whole program, not just the window.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Receta generada con éxito");

        setAlwaysOnTop(true);
        setIconImage(new ImageIcon(getClass().getResource("/imagenes/logoVentana.gif")).getImage());
        setSize(360,200);
	// With no layout manager, every component needs explicit bounds; the 360x200 frame fits the
	// two 150-wide buttons at x=20 and x=190.
	setLayout(null);
        setLocationRelativeTo(null);
        setVisible(true);
        setResizable(false);

        // The file is copied to a final local so the anonymous listener below can capture it.
        final File xml = arg;

        jButton1.setText("Generar más");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt,xml);
            }
        });
        jButton1.setBounds(20,100,150,30);

        jButton2.setText("Salir");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jButton2.setBounds(190,100,150,30);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12));
        jLabel1.setText("La receta se ha generado con éxito");
        jLabel1.setBounds(30, 30, 300, 25);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12));
        jLabel2.setText("¿Qué desea hacer ahora?");
        jLabel2.setBounds(30, 55, 300, 25);

        add(jLabel1);
        add(jLabel2);
        add(jButton1);
        add(jButton2);

    }

    /**
     * Closes this window and restarts the flow through RecetaMedicaPrivada.main with the same XML
     * path as its single argument.
     */
    private void jButton1ActionPerformed(ActionEvent evt, File arg1) {

        String[] argumento = new String[1];
        argumento[0]=arg1.toString();
        RecetaMedicaPrivada nuevaReceta = new RecetaMedicaPrivada();
        this.dispose();
        try {
            // Any Throwable from finalize is caught and only logged, so the restart below still
            // runs.
            this.finalize();
        } catch (Throwable ex) {
            System.out.println("No se ha liberado memoria");
        }
        RecetaMedicaPrivada.main(argumento);
        System.out.println("Memoria liberada, vuelvo a comenzar");
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        System.exit(0);
    }

    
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
                // Started on its own, the window gets a File with an empty path.
                new VentanaExito(new File("")).setVisible(true);
            }
        });
    }

}
