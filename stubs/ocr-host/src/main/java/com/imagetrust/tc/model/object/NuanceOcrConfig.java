// Stand-in for the host's OCR language settings: only the language id the Textract plug-in tags words with.
package com.imagetrust.tc.model.object;

public class NuanceOcrConfig
{
    public enum NuanceOcrLanguage
    {
        LANG_ENG(0);

        private final int csdkId;

        NuanceOcrLanguage(int csdkId)
        {
            this.csdkId = csdkId;
        }

        public int getCsdkId()
        {
            return csdkId;
        }
    }
}
