/*
 * Checks that VentanaExito.main shows the success window, and that its Salir button ends a
 * separate JVM with exit code 0. A separate JVM is needed so that the exit does not stop the test
 * runner.
 */
package principal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static principal.Pantallas.enSwing;
import static principal.Pantallas.hayEtiqueta;
import static principal.Pantallas.visible;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VentanaExitoTest {

    @TempDir
    Path dir;

    @AfterEach
    void cierra() throws Exception {
        Pantallas.cierraTodo();
    }

    @Test
    void mainAbreLaVentana() throws Exception {
        VentanaExito.main(new String[0]);
        // The empty step waits until the window creation queued by main has run.
        enSwing(() -> { });
        assertTrue(hayEtiqueta(visible(VentanaExito.class), "La receta se ha generado con éxito"));
    }

    @Test
    void salirTerminaElPrograma() throws Exception {
        // Pantallas.main exits with 3 if Salir left the JVM alive after 10 seconds, so 0 means
        // Salir itself ended it.
        assertEquals(0, Pantallas.pulsaSalirEnOtraJvm("exito", dir.toFile()));
    }
}
