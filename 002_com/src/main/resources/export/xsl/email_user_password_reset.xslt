<?xml version="1.0" encoding="UTF-8"?>
<!-- The password reset mail (EmailSendThread): the user's name and the link with the reset token. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/properties">
    <html>
      <body>
        <p>Hello <xsl:value-of select="username"/>,</p>
        <p>To choose a new password, open
          <a href="{@xstudioWebBaseUrl}/reset_password?token={token}"><xsl:value-of select="@xstudioWebBaseUrl"/>/reset_password?token=<xsl:value-of select="token"/></a>.</p>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
