package principal;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Ayudas de las pruebas: buscan las ventanas abiertas y sus componentes, en el hilo de Swing.
 */
final class Pantallas {

    /**
     * Like Runnable, but it may throw checked exceptions.
     */
    interface Paso {
        void ejecuta() throws Exception;
    }

    /**
     * Must not be called from the Swing thread, because invokeAndWait throws there. Exceptions
     * from the step are rethrown unchanged. Errors such as AssertionError come out wrapped by
     * invokeAndWait.
     */
    static void enSwing(Paso paso) throws Exception {
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                paso.ejecuta();
            } catch (Exception ex) {
                error[0] = ex;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
    }

    /** La última ventana visible de ese tipo, o null. */
    static <T extends Window> T visible(Class<T> tipo) {
        T encontrada = null;
        // getWindows also returns disposed windows, so isShowing filters them out. If several
        // match, the last one in the list wins.
        for (Window w : Window.getWindows()) {
            if (tipo.isInstance(w) && w.isShowing()) {
                encontrada = tipo.cast(w);
            }
        }
        return encontrada;
    }

    /**
     * Depth-first, with each parent before its children. campos and the field positions in
     * VentanaPrincipalTest depend on this order.
     */
    static List<Component> componentes(Container c) {
        List<Component> todos = new ArrayList<>();
        for (Component hijo : c.getComponents()) {
            todos.add(hijo);
            if (hijo instanceof Container) {
                todos.addAll(componentes((Container) hijo));
            }
        }
        return todos;
    }

    static AbstractButton boton(Container c, String texto) {
        for (Component hijo : componentes(c)) {
            if (hijo instanceof AbstractButton && texto.equals(((AbstractButton) hijo).getText())) {
                return (AbstractButton) hijo;
            }
        }
        // An AssertionError makes a missing button fail the test.
        throw new AssertionError("No hay botón " + texto);
    }

    static boolean hayEtiqueta(Container c, String texto) {
        for (Component hijo : componentes(c)) {
            if (hijo instanceof JLabel && texto.equals(((JLabel) hijo).getText())) {
                return true;
            }
        }
        return false;
    }

    /** Los campos de texto en el orden en que la ventana los añade. */
    static List<JTextComponent> campos(Container c) {
        List<JTextComponent> campos = new ArrayList<>();
        for (Component hijo : componentes(c)) {
            if (hijo instanceof JTextComponent) {
                campos.add((JTextComponent) hijo);
            }
        }
        return campos;
    }

    /**
     * Disposes every window, including those left by earlier tests in the same JVM.
     */
    static void cierraTodo() throws Exception {
        enSwing(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Lo arranca otra JVM: abre la ventana pedida ("inicial" o "exito") y pulsa Salir; si el
     * programa sigue vivo después, termina con 3.
     */
    public static void main(String[] args) throws Exception {
        enSwing(() -> {
            Window ventana = args[0].equals("inicial") ? new VentanaInicial(new String[0])
                    : new VentanaExito(new java.io.File(""));
            boton(ventana, "Salir").doClick();
        });
        // If Salir ended this JVM, the sleep never finishes. Otherwise the process exits with 3
        // after 10 seconds, so the test sees a code other than 0.
        Thread.sleep(10000);
        System.exit(3);
    }

    /** Arranca main en otra JVM con la ventana pedida y devuelve su código de salida. */
    static int pulsaSalirEnOtraJvm(String ventana, java.io.File home) throws Exception {
        // The child uses the same classpath and the given user.home. inheritIO shows its output in
        // the test log.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                Pantallas.class.getName(), ventana).inheritIO().start();
        // The limit is 60 seconds, and -1 means the child had to be killed.
        if (!p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS)) {
            p.destroyForcibly();
            return -1;
        }
        return p.exitValue();
    }
}
