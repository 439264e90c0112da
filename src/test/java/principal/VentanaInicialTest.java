/*
 * Tests the start window, which can get its XML from a program argument, from a saved ruta file
 * under user.home, or from a file chooser. For each source the tests check the count label,
 * whether Continuar is enabled, and what Continuar opens. Each test gets a fresh temporary home
 * holding the sample copy and a file with no prescriptions.
 */
package principal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static principal.Pantallas.boton;
import static principal.Pantallas.enSwing;
import static principal.Pantallas.hayEtiqueta;
import static principal.Pantallas.visible;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VentanaInicialTest {

    @TempDir
    Path dir;
    File xml;
    File sinRecetas;

    @BeforeEach
    void prepara() throws Exception {
        System.setProperty("user.home", dir.toString());
        xml = DatosXMLTest.copiaEjemplo(dir);
        sinRecetas = Files.writeString(dir.resolve("gastado.xml"),
                "<recetas><prescriptor>Dr. X</prescriptor></recetas>").toFile();
    }

    @AfterEach
    void cierra() throws Exception {
        Pantallas.cierraTodo();
    }

    /**
     * The window is built on the Swing thread, and the one-slot array carries it out of the
     * lambda.
     */
    private VentanaInicial abre(String... args) throws Exception {
        VentanaInicial[] ventana = new VentanaInicial[1];
        enSwing(() -> ventana[0] = new VentanaInicial(args));
        return ventana[0];
    }

    /**
     * Writes the path followed by a newline in the format GeneraRecetaTest reads back with trim.
     */
    private void guardaRuta(File archivo) throws Exception {
        Files.createDirectories(dir.resolve("RecetasGeneradasXML"));
        Files.writeString(dir.resolve("RecetasGeneradasXML/ruta"), archivo + "\n");
    }

    @Test
    void sinArchivoNiRutaGuardada() throws Exception {
        VentanaInicial ventana = abre();
        assertEquals("Gestor Recetas XML", ventana.getTitle());
        assertTrue(hayEtiqueta(ventana, "No se ha encontrado el Archivo XML"));
        assertFalse(boton(ventana, "Continuar").isEnabled());
    }

    @Test
    void salirTerminaElPrograma() throws Exception {
        assertEquals(0, Pantallas.pulsaSalirEnOtraJvm("inicial", dir.toFile()));
    }

    /** Pulsa Seleccionar XML y elige el archivo en el selector que se abre. */
    private JFileChooser elige(VentanaInicial ventana, File archivo) throws Exception {
        // The click is queued without waiting, so this thread stays free to poll while the chooser
        // dialog is open.
        SwingUtilities.invokeLater(() -> boton(ventana, "Seleccionar XML").doClick());
        JFileChooser[] selector = new JFileChooser[1];
        // Polls up to 100 times at 100 ms intervals, about 10 seconds, for a visible dialog that
        // contains a JFileChooser.
        for (int i = 0; i < 100 && selector[0] == null; i++) {
            Thread.sleep(100);
            enSwing(() -> {
                JDialog dialogo = visible(JDialog.class);
                if (dialogo != null) {
                    for (Component c : Pantallas.componentes(dialogo)) {
                        if (c instanceof JFileChooser) {
                            selector[0] = (JFileChooser) c;
                        }
                    }
                }
            });
        }
        assertNotNull(selector[0]);
        enSwing(() -> {
            selector[0].setSelectedFile(archivo);
            selector[0].approveSelection();
        });
        // The empty step lets any events queued by approveSelection run before the labels are
        // checked.
        enSwing(() -> { });
        return selector[0];
    }

    @Test
    void seleccionarXmlFiltraYCuentaLasRecetas() throws Exception {
        VentanaInicial ventana = abre();
        JFileChooser selector = elige(ventana, xml);
        // The filter is expected to accept ".XML" in any letter case and directories, but not a
        // name that only ends in "xml" without a dot.
        assertTrue(selector.getFileFilter().accept(new File(dir.toFile(), "a.XML")));
        assertTrue(selector.getFileFilter().accept(dir.toFile()));
        assertFalse(selector.getFileFilter().accept(new File(dir.toFile(), "fooxml")));
        assertTrue(hayEtiqueta(ventana, "Recetas Disponibles: 12"));
        assertTrue(hayEtiqueta(ventana, "Archivo XML: " + xml));
        assertTrue(boton(ventana, "Continuar").isEnabled());

        // Choosing a file with no prescriptions after a good one must disable Continuar again.
        elige(ventana, sinRecetas);
        assertTrue(hayEtiqueta(ventana, "No quedan recetas disponibles. Seleccione otro XML"));
        assertFalse(boton(ventana, "Continuar").isEnabled());
    }

    @Test
    void rutaGuardadaSeCargaYContinuarAbreElFormulario() throws Exception {
        guardaRuta(xml);
        VentanaInicial ventana = abre();
        assertTrue(hayEtiqueta(ventana, "Recetas Disponibles: 12"));
        assertTrue(hayEtiqueta(ventana, "Archivo XML: " + xml));

        enSwing(() -> boton(ventana, "Continuar").doClick());
        VentanaPrincipal formulario = visible(VentanaPrincipal.class);
        assertNotNull(formulario);
        assertTrue(hayEtiqueta(formulario, "Recetas Restantes: "));
        assertTrue(hayEtiqueta(formulario, "12"));
        assertFalse(ventana.isShowing());
    }

    @Test
    void continuarConElArchivoVaciadoAvisaYAceptarSoloCierraElAviso() throws Exception {
        guardaRuta(xml);
        VentanaInicial ventana = abre();
        // The file is emptied after the window has counted 12, so Continuar has to check the file
        // again rather than trust that count.
        Files.copy(sinRecetas.toPath(), xml.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        enSwing(() -> boton(ventana, "Continuar").doClick());
        assertNull(visible(VentanaPrincipal.class));
        VentanaError error = visible(VentanaError.class);
        assertTrue(hayEtiqueta(error, "El archivo seleccionado no tiene Recetas disponibles"));

        enSwing(() -> boton(error, "Aceptar").doClick());
        // After Aceptar the error window is disposed while the start window stays showing.
        assertFalse(error.isDisplayable());
        assertTrue(ventana.isShowing());
    }

    @Test
    void conLaRutaComoArgumento() throws Exception {
        // With a usable path as argument, the start window stays hidden and the form opens with
        // 12. With an empty file it shows the start window instead.
        VentanaInicial ventana = abre(xml.toString());
        assertFalse(ventana.isShowing());
        assertTrue(hayEtiqueta(visible(VentanaPrincipal.class), "12"));
        Pantallas.cierraTodo();

        ventana = abre(sinRecetas.toString());
        assertTrue(ventana.isShowing());
        assertTrue(hayEtiqueta(ventana, "No quedan recetas disponibles. Seleccione otro XML"));
        assertFalse(boton(ventana, "Continuar").isEnabled());
        assertNull(visible(VentanaPrincipal.class));
    }
}
