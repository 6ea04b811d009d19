package fr.pelvera.documents;

/** Arguments de setBars : { light } — barres claires (icônes sombres) ou non. */
public final class BarsArgs {

    private boolean light;

    public boolean isLight() {
        return light;
    }
}
