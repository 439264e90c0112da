/*
 * Tests the prescription form on its own: the remaining count and the warning below 10, field
 * checks in the order they are reported, the confirmation dialog, clearing the form, isNumber and
 * main. Fields are found by their position in the order the window adds them, and those positions
 * are named by the constants.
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

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VentanaPrincipalTest {

    // Posición de cada campo en el orden en que VentanaPrincipal los añade
    static final int PACIENTE = 0, FECHA_NAC = 1, DNI = 2, MEDICAMENTO = 3, DOSIFICACION = 4,
            VIA = 5, UNID_X_ENVASE = 6, ENVASES = 7, DURACION = 8, POSOLOGIA = 9, UNIDADES = 10,
            PAUTA = 11, ORDEN_DISP = 12, FECHA_DISP = 13, FECHA_PRESC = 14, DIAG = 15,
            INSTR_FARM = 16, INSTR_PAC = 17;

    @TempDir
    Path dir;
    File xml;

    @BeforeEach
    void prepara() throws Exception {
        System.setProperty("user.home", dir.toString());
        xml = DatosXMLTest.copiaEjemplo(dir);
    }

    @AfterEach
    void cierra() throws Exception {
        Pantallas.cierraTodo();
    }

    /**
     * Static so that GeneraRecetaTest can open the form the same way.
     */
    static VentanaPrincipal abre(File xml) throws Exception {
        VentanaPrincipal[] ventana = new VentanaPrincipal[1];
        enSwing(() -> ventana[0] = new VentanaPrincipal(xml));
        return ventana[0];
    }

    /** Rellena todos los campos obligatorios y los opcionales, con los envases pedidos. */
    static void rellena(VentanaPrincipal ventana, String envases) throws Exception {
        // All fields are set in one Swing step; the ENVASES value is passed in so tests can try
        // bad counts.
        enSwing(() -> {
            List<JTextComponent> c = Pantallas.campos(ventana);
            c.get(PACIENTE).setText("Juan Pérez García");
            c.get(FECHA_NAC).setText("01/02/1980");
            c.get(DNI).setText("12345678Z");
            c.get(MEDICAMENTO).setText("Amoxicilina 500 mg");
            c.get(DOSIFICACION).setText("Cápsulas");
            c.get(VIA).setText("Oral");
            c.get(UNID_X_ENVASE).setText("30");
            c.get(ENVASES).setText(envases);
            c.get(DURACION).setText("7 días");
            c.get(POSOLOGIA).setText("1 cada 8 horas");
            c.get(UNIDADES).setText("21");
            c.get(PAUTA).setText("8h");
            c.get(ORDEN_DISP).setText("4");
            c.get(FECHA_DISP).setText("15/12/2026");
            c.get(FECHA_PRESC).setText("12/12/2026");
            c.get(DIAG).setText("Infección dental");
            c.get(INSTR_PAC).setText("Tomar con agua");
            c.get(INSTR_FARM).setText("Sin sustituir");
        });
    }

    static void escribe(VentanaPrincipal ventana, int campo, String texto) throws Exception {
        enSwing(() -> Pantallas.campos(ventana).get(campo).setText(texto));
    }

    /** Pulsa Generar Receta y devuelve el mensaje de error que sale, cerrándolo con Aceptar. */
    private String errorAlGenerar(VentanaPrincipal ventana) throws Exception {
        enSwing(() -> boton(ventana, "Generar Receta").doClick());
        VentanaError error = visible(VentanaError.class);
        assertNotNull(error);
        // Relies on VentanaError adding the message label before the button, so it is component 0.
        String mensaje = ((javax.swing.JLabel) error.getContentPane().getComponent(0)).getText();
        enSwing(() -> boton(error, "Aceptar").doClick());
        assertFalse(error.isDisplayable());
        assertTrue(ventana.isShowing());
        return mensaje;
    }

    @Test
    void muestraLasRecetasRestantesYAvisaPorDebajoDeDiez() throws Exception {
        String aviso = "Dispone de menos de 10 recetas, considere pedir más a su colegio";
        VentanaPrincipal ventana = abre(xml);
        assertTrue(hayEtiqueta(ventana, "12"));
        assertFalse(hayEtiqueta(ventana, aviso));

        DatosXML datos = new DatosXML();
        // Three deletions take 12 down to 9, which crosses the threshold where the warning
        // appears.
        for (int i = 0; i < 3; i++) {
            datos.borraRecetaXml(xml);
        }
        ventana = abre(xml);
        assertTrue(hayEtiqueta(ventana, "9"));
        assertTrue(hayEtiqueta(ventana, aviso));
    }

    @Test
    void compruebaLosCamposAntesDeConfirmar() throws Exception {
        VentanaPrincipal ventana = abre(xml);
        rellena(ventana, "1");
        escribe(ventana, PACIENTE, "");
        assertEquals("El campo PACIENTE es obligatorio", errorAlGenerar(ventana));

        // Zero, seven and a word all give the same message, so the pack count must parse as a
        // number from 1 to 5.
        rellena(ventana, "0");
        assertEquals("El Nº DE ENVASES debe contener un número entre 1 y 5", errorAlGenerar(ventana));
        escribe(ventana, ENVASES, "7");
        assertEquals("El Nº DE ENVASES debe contener un número entre 1 y 5", errorAlGenerar(ventana));
        escribe(ventana, ENVASES, "dos");
        assertEquals("El Nº DE ENVASES debe contener un número entre 1 y 5", errorAlGenerar(ventana));

        escribe(ventana, ENVASES, "1");
        escribe(ventana, UNIDADES, "21a");
        assertEquals("El campo UNIDADES solo puede contener números", errorAlGenerar(ventana));

        escribe(ventana, UNIDADES, "21");
        // Ten deletions leave 2 numbers, so 3 packs must be refused before any confirmation dialog
        // opens.
        for (int i = 0; i < 10; i++) {
            new DatosXML().borraRecetaXml(xml);
        }
        escribe(ventana, ENVASES, "3");
        assertEquals("No quedan recetas suficientes en el XML para 3 envases", errorAlGenerar(ventana));
        assertNull(visible(JDialog.class));
    }

    @Test
    void conDatosBuenosPideConfirmacionYVolverLaCierra() throws Exception {
        VentanaPrincipal ventana = abre(xml);
        rellena(ventana, "2");
        enSwing(() -> boton(ventana, "Generar Receta").doClick());
        JDialog confirmacion = visible(JDialog.class);
        assertEquals("Verifique los datos introducidos", confirmacion.getTitle());
        assertTrue(hayEtiqueta(confirmacion, "Juan Pérez García"));
        assertTrue(hayEtiqueta(confirmacion, "Amoxicilina 500 mg"));
        assertTrue(hayEtiqueta(confirmacion,
                "Al haber indicado 2 envases / unidades, el sistema le generará 2 recetas."));

        enSwing(() -> boton(confirmacion, "No, volver").doClick());
        assertFalse(confirmacion.isShowing());
        assertTrue(ventana.isShowing());
        // Going back from the confirmation uses no numbers, so the count stays at 12.
        assertEquals(12, new DatosXML().compruebaXML(xml));
    }

    @Test
    void borrarCamposVaciaElFormulario() throws Exception {
        VentanaPrincipal ventana = abre(xml);
        rellena(ventana, "2");
        enSwing(() -> boton(ventana, "Borrar campos").doClick());
        for (JTextComponent campo : Pantallas.campos(ventana)) {
            assertEquals("", campo.getText());
        }
    }

    @Test
    void isNumber() {
        // Accepts digits with an optional leading minus, and rejects a lone minus, an empty
        // string, null and trailing letters.
        assertTrue(VentanaPrincipal.isNumber("5"));
        assertTrue(VentanaPrincipal.isNumber("-5"));
        assertFalse(VentanaPrincipal.isNumber("-"));
        assertFalse(VentanaPrincipal.isNumber(""));
        assertFalse(VentanaPrincipal.isNumber(null));
        assertFalse(VentanaPrincipal.isNumber("1a"));
    }

    @Test
    void mainAbreLaVentana() throws Exception {
        // With no arguments, main is expected to show a form whose remaining count reads 0.
        VentanaPrincipal.main(new String[0]);
        enSwing(() -> { });
        VentanaPrincipal ventana = visible(VentanaPrincipal.class);
        assertNotNull(ventana);
        assertTrue(hayEtiqueta(ventana, "0"));
    }
}
