<#-- getch and putch over the driver, for both drivers when stdio is redirected -->
<#if model.useStdio>

char getch(void)
{
    return ${m}_Read();
}

void putch(char txData)
{
    ${m}_Write(txData);
}
</#if>
