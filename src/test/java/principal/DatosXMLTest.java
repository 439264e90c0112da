/*
 * Checks DatosXML on a copy of the sample file in a temporary folder, so borraRecetaXml never
 * changes the sample itself. One test follows count, load and delete through two rounds; the other
 * feeds in files that cannot give a number.
 */
package principal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatosXMLTest {

    @TempDir
    Path dir;

    /**
     * Reads the sample by a path relative to the working directory; GeneraRecetaTest,
     * VentanaInicialTest and VentanaPrincipalTest also reuse this helper.
     */
    static File copiaEjemplo(Path dir) throws Exception {
        Path copia = dir.resolve("recetas.xml");
        Files.copy(Path.of("ejemplo/recetas.xml"), copia);
        return copia.toFile();
    }

    @Test
    void cuentaCargaYBorraLaPrimeraReceta() throws Exception {
        File xml = copiaEjemplo(dir);
        DatosXML datos = new DatosXML();
        // The sample holds 12 receta elements, and the first one is the number that procesaXML
        // loads.
        assertEquals(12, datos.compruebaXML(xml));
        assertEquals(0, datos.procesaXML(xml));
        assertEquals("2800000101", datos.getNumReceta());
        assertEquals("Dra. Ana López Ruiz\nColegiada nº 28001234 - Madrid", datos.getPrescriptor());

        // Deleting drops the count from 12 to 11, and the second number becomes the first one
        // procesaXML finds, while the prescriber stays the same.
        datos.borraRecetaXml(xml);
        assertEquals(11, datos.compruebaXML(xml));
        assertEquals(0, datos.procesaXML(xml));
        assertEquals("2800000102", datos.getNumReceta());
        assertEquals("Dra. Ana López Ruiz\nColegiada nº 28001234 - Madrid", datos.getPrescriptor());
    }

    @Test
    void archivoQueFaltaVacioNoXmlOSinRecetas() throws Exception {
        DatosXML datos = new DatosXML();
        File falta = dir.resolve("no-existe.xml").toFile();
        File vacio = Files.writeString(dir.resolve("vacio.xml"), "").toFile();
        File noXml = Files.writeString(dir.resolve("texto.xml"), "2800000101").toFile();
        File sinRecetas = Files.writeString(dir.resolve("gastado.xml"),
                "<recetas><prescriptor>Dr. X</prescriptor></recetas>").toFile();
        // The four inputs are a missing file, an empty file, plain text and a root with no receta
        // elements. compruebaXML gives 0 either through its catch or through an empty count, while
        // procesaXML gives ERROR_XML, 0b01000000, which is 64.
        for (File xml : new File[] {falta, vacio, noXml, sinRecetas}) {
            assertEquals(0, datos.compruebaXML(xml), xml.getName());
            assertEquals(0b01000000, datos.procesaXML(xml), xml.getName());
        }
        // An empty path is also caught and counted as 0.
        assertEquals(0, datos.compruebaXML(new File("")));
    }
}
