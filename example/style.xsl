<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="title" select="'No title'"/>
  <xsl:template match="/article">
    <div><h1><xsl:value-of select="$title"/></h1><p><xsl:value-of select="para"/></p></div>
  </xsl:template>
</xsl:stylesheet>
