package principal;

/**
 * Arranque del programa: abre la ventana inicial.
 */
public class RecetaMedicaPrivada {

    /**
     * @param args ruta opcional del archivo XML de recetas
     */
    public static void main(String[] args) {
        // Swing windows must be built on the event dispatch thread, so this uses invokeLater.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new VentanaInicial(args);
            }
        });
    }
}
