/*
 * Drives the whole generation path: fill the form, press Generar Receta, confirm, then read back
 * the PDFs and the XML. user.home is pointed at the temporary folder, and the tests expect the
 * RecetasGeneradasXML output folder and its ruta file under it. PDF text is pulled out with the
 * com.lowagie PDF reader. Further tests cover a failed write, returning to the form and listing
 * template field names.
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class GeneraRecetaTest {

    @TempDir
    Path dir;
    File xml;
    Path salida;

    @BeforeEach
    void prepara() throws Exception {
        // Must be set before any window opens, since the tests expect output to land under the
        // folder it names.
        System.setProperty("user.home", dir.toString());
        xml = DatosXMLTest.copiaEjemplo(dir);
        salida = dir.resolve("RecetasGeneradasXML");
    }

    @AfterEach
    void cierra() throws Exception {
        // Disposes every window so that visible() in the next test cannot pick up one left over
        // from this test.
        Pantallas.cierraTodo();
    }

    /** Rellena el formulario del XML dado, pulsa Generar Receta y Sí, continuar. */
    private void genera(File archivo, String envases) throws Exception {
        // Reuses the VentanaPrincipalTest helpers, and every click runs on the Swing thread
        // through enSwing.
        VentanaPrincipal ventana = VentanaPrincipalTest.abre(archivo);
        VentanaPrincipalTest.rellena(ventana, envases);
        enSwing(() -> boton(ventana, "Generar Receta").doClick());
        JDialog confirmacion = visible(JDialog.class);
        enSwing(() -> boton(confirmacion, "Sí, continuar").doClick());
    }

    private static String texto(Path pdf) throws Exception {
        PdfReader lector = new PdfReader(pdf.toString());
        try {
            // el extractor pone un espacio al principio de cada línea nueva
            return new PdfTextExtractor(lector).getTextFromPage(1).replace("\n ", "\n");
        } finally {
            lector.close();
        }
    }

    private static List<String> palabras(String texto) {
        // Splitting on whitespace lets the checks match whole tokens, so "4" is not found inside a
        // longer value such as a date.
        return Arrays.asList(texto.split("\\s+"));
    }

    @Test
    void generaUnPdfPorEnvaseYGastaSusNumeros() throws Exception {
        // Two packs should produce two PDFs, each using one number in file order, so the count
        // goes from 12 to 10.
        genera(xml, "2");

        String primera = texto(salida.resolve("Receta-2800000101.pdf"));
        String segunda = texto(salida.resolve("Receta-2800000102.pdf"));
        for (String valor : new String[] {"Juan Pérez García\n01/02/1980\n12345678Z",
                "Amoxicilina 500 mg\nCápsulas\nOral\n30", "Dra. Ana López Ruiz\nColegiada nº 28001234 - Madrid",
                "7 días", "1 cada 8 horas", "Infección dental", "Tomar con agua", "Sin sustituir"}) {
            assertTrue(primera.contains(valor), valor);
            assertTrue(segunda.contains(valor), valor);
        }
        assertTrue(primera.contains("2800000101"));
        assertTrue(segunda.contains("2800000102"));
        // The first PDF is expected to carry order 4 and the dispensing date. The second should
        // carry order 5 and no dispensing date.
        assertTrue(palabras(primera).containsAll(List.of("1", "21", "4", "15/12/2026", "12/12/2026")));
        assertTrue(palabras(segunda).containsAll(List.of("1", "21", "5", "12/12/2026")));
        assertFalse(palabras(segunda).contains("15/12/2026"));
        assertFalse(palabras(segunda).contains("4"));

        DatosXML datos = new DatosXML();
        assertEquals(10, datos.compruebaXML(xml));
        datos.procesaXML(xml);
        assertEquals("2800000103", datos.getNumReceta());
        // The ruta file is expected to hold the path of the XML that was used.
        assertEquals(xml.toString(), Files.readString(salida.resolve("ruta")).trim());
        VentanaExito exito = visible(VentanaExito.class);
        assertTrue(hayEtiqueta(exito, "La receta se ha generado con éxito"));
        assertNull(visible(VentanaPrincipal.class));
    }

    @Test
    void unNumeroSinLogoDeColegioTambienGeneraElPdf() throws Exception {
        // Replaces the sample with two numbers of another series; after one PDF, one number is
        // left.
        Files.writeString(xml.toPath(), "<recetas><prescriptor>Dr. X</prescriptor>"
                + "<receta>9900000001</receta><receta>9900000002</receta></recetas>");
        genera(xml, "1");
        assertTrue(texto(salida.resolve("Receta-9900000001.pdf")).contains("9900000001"));
        assertEquals(1, new DatosXML().compruebaXML(xml));
    }

    @Test
    void siNoSePuedeEscribirElPdfAvisaYNoGastaElNumero() throws Exception {
        // A plain file sits where the output folder should go, so writing the PDF fails. The count
        // staying at 12 shows no number was used.
        Files.writeString(salida, "no es una carpeta");
        genera(xml, "1");
        assertTrue(hayEtiqueta(visible(VentanaError.class), "No se ha podido generar el pdf de la receta 2800000101"));
        assertEquals(12, new DatosXML().compruebaXML(xml));
        assertNull(visible(VentanaExito.class));
    }

    @Test
    void generarMasVuelveAlFormularioConMenosRecetas() throws Exception {
        genera(xml, "1");
        VentanaExito exito = visible(VentanaExito.class);
        enSwing(() -> boton(exito, "Generar más").doClick());
        enSwing(() -> { }); // RecetaMedicaPrivada.main abre la ventana en la cola de Swing
        VentanaPrincipal formulario = visible(VentanaPrincipal.class);
        assertNotNull(formulario);
        // The label "11" shows that the reopened form counted one fewer prescription.
        assertTrue(hayEtiqueta(formulario, "11"));
        assertFalse(exito.isShowing());
    }

    @Test
    void readFieldnamesListaLosCamposDeLaPlantilla() throws Exception {
        Path lista = dir.resolve("campos.txt");
        // readFieldnames is expected to write "AcroForm" and then one field name per line. The
        // names are sorted before comparing, so their written order does not matter.
        VentanaPrincipal.readFieldnames("src/imagenes/pdfStamp.pdf", lista.toString());
        List<String> lineas = Files.readAllLines(lista);
        assertEquals("AcroForm", lineas.get(0));
        assertEquals(List.of("diag", "duracion", "envases", "fechaDisp", "fechaPresc", "infoFarma",
                "instrPaciente", "medicamento", "numReceta", "ordenDisp", "paciente", "pauta",
                "posologia", "prescriptor", "unidades"), lineas.subList(1, lineas.size()).stream().sorted().toList());
    }
}
